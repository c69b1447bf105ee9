/*
 * Serializable wrapper for one user summary; an absent user key decodes to UserSummary().
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class MeResponse(val user: UserSummary = UserSummary())

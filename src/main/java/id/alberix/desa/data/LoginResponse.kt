/*
 * Carries a login reply; absent token or user keys decode to default values.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val token: String = "",
    val user: UserSummary = UserSummary()
)

/*
 * Serializable signer record; a missing name decodes as empty and capacity as null.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class SignerDto(
    val name: String = "",
    val capacity: String? = null,
)

/*
 * Serializable cadre post record; defaults fill fields absent from decoded input.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * participantsCount is read and written under the key participants_count.
 */
@Serializable
data class CadrePostDto(
    val id: Long = 0,
    val name: String = "",
    val location: String? = null,
    @SerialName("participants_count") val participantsCount: Int = 0,
)

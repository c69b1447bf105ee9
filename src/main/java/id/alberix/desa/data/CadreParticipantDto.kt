package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Peserta posyandu di satu pos. */
@Serializable
data class CadreParticipantDto(
    val id: Long = 0,
    @SerialName("resident_name") val residentName: String = "",
    val nik: String? = null,
    val category: String = "",
    @SerialName("category_label") val categoryLabel: String? = null,
    val active: Boolean = true,
)

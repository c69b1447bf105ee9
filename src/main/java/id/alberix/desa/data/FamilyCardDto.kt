package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Kartu keluarga. */
@Serializable
data class FamilyCardDto(
    val id: Long = 0,
    @SerialName("no_kk") val noKk: String? = null,
    val alamat: String? = null,
)

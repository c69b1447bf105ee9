package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Data RT/RW per dusun. */
@Serializable
data class RtUnitDto(
    val id: Long = 0,
    @SerialName("dusun_kampung") val dusun: String? = null,
    val rt: String? = null,
    val rw: String? = null,
    val label: String = "",
)

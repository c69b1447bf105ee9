package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so absent JSON keys decode without error; e.g. only rt "3"
 * displays "RT 3/RW -".
 */
@Serializable
data class DomicilePlaceDto(
    val label: String? = null,
    @SerialName("alamat") val address: String? = null,
    @SerialName("dusun_kampung") val dusun: String? = null,
    val rt: String? = null,
    val rw: String? = null,
) {
    // Uses the label if present, otherwise joins address, kampung and RT/RW, or "-" when nothing is known
    fun display(): String = label ?: listOfNotNull(address, dusun?.let { "Kp. $it" }, if (rt != null || rw != null) "RT ${rt ?: "-"}/RW ${rw ?: "-"}" else null).joinToString(" · ").ifBlank { "-" }
}

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Status kurir desa pada akun. */
@Serializable
data class CourierSummary(
    val status: String = "",
    @SerialName("valid_until") val validUntil: String? = null,
)

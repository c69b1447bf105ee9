package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Status verifikasi nomor WhatsApp. */
@Serializable
data class WaVerificationDto(
    val phone: String = "",
    val verified: Boolean = false,
    @SerialName("verified_at") val verifiedAt: String? = null,
    val status: String = "",
    val copy: String = "",
    val note: String = "",
    @SerialName("whatsapp_href") val whatsappHref: String = "",
)

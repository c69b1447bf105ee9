package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Tantangan OTP WhatsApp. */
@Serializable
data class WaChallengeDto(
    @SerialName("challenge_id") val challengeId: String = "",
    val state: String = "",
    @SerialName("masked_number") val maskedNumber: String? = null,
    @SerialName("whatsapp_url") val whatsappUrl: String? = null,
)

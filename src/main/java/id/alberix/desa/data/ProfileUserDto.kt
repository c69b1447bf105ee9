package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// Profil pengguna.
// Field opsional punya default supaya aman jika server belum mengirim kolomnya.
@Serializable
data class ProfileUserDto(
    val name: String = "",
    val email: String? = null,
    val phone: String? = null,
    @SerialName("identity_status") val identityStatus: String? = null,
    // true bila KTP sudah diverifikasi.
    @SerialName("has_verified_identity") val hasVerifiedIdentity: Boolean = false,
    // true bila WhatsApp sudah diverifikasi.
    @SerialName("has_verified_whatsapp") val hasVerifiedWhatsapp: Boolean = false,
)

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UserSummary(
    @SerialName("id") val id: Long = 0,
    val name: String = "",
    val email: String = "",
    val role: String? = null,
    @SerialName("is_app_admin") val isAppAdmin: Boolean = false,
    @SerialName("is_official") val isOfficial: Boolean = false,
    /** Posyandu access level; "none" when the user has no access. */
    @SerialName("posyandu_access") val posyanduAccess: String = "none",
    /** Whether the user's identity has been verified. */
    @SerialName("has_verified_identity") val hasVerifiedIdentity: Boolean = false,
    /** Status of the identity verification, if any. */
    @SerialName("identity_status") val identityStatus: String? = null,
    /** Whether the user's WhatsApp number has been verified. */
    @SerialName("has_verified_whatsapp") val hasVerifiedWhatsapp: Boolean = false,
    /** Resident record of the user; `null` when there is none. */
    val resident: ResidentSummary? = null,
    @SerialName("is_seller") val isSeller: Boolean = false,
    val phone: String? = null,
    /** Courier profile of the user; `null` when there is none. */
    val courier: CourierSummary? = null,
    @SerialName("official") val official: OfficialDto? = null,
    @SerialName("posyandu_posts") val posyanduPosts: List<PosyanduPostMini> = emptyList(),
)

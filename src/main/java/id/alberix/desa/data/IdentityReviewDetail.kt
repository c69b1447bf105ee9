package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Detail verifikasi identitas.
 * [hasKtp]/[hasKk]/[hasFacePhoto]/[hasFaceVideo] = lampiran yang ada untuk subjek.
 */
@Serializable
data class IdentityReviewDetail(
    val kind: String = "",
    val id: Long = 0,
    @SerialName("candidate_name") val name: String? = null,
    val nik: String? = null,
    @SerialName("no_kk") val noKk: String? = null,
    @SerialName("address_label") val address: String? = null,
    val status: String? = null,
    @SerialName("open_roles") val openRoles: List<String> = emptyList(),
    @SerialName("my_roles") val myRoles: List<String> = emptyList(),
    val decisions: List<IdentityDecisionDto> = emptyList(),
    @SerialName("has_ktp") val hasKtp: Boolean = false,
    @SerialName("has_kk") val hasKk: Boolean = false,
    @SerialName("has_face_photo") val hasFacePhoto: Boolean = false,
    @SerialName("has_face_video") val hasFaceVideo: Boolean = false,
)

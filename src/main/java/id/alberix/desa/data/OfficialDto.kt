package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Flag akses staf. */
@Serializable
data class OfficialDto(
    val roles: List<OfficialRoleDto> = emptyList(),
    @SerialName("letter_staff") val letterStaff: Boolean = false,
    @SerialName("can_review_domicile") val canReviewDomicile: Boolean = false,
    @SerialName("courier_recommender") val courierRecommender: Boolean = false,
)

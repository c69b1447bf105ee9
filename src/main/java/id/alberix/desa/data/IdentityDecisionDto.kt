package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Keputusan satu peninjau atas pengajuan identitas. */
@Serializable
data class IdentityDecisionDto(
    val role: String = "",
    val decision: String = "",
    @SerialName("reviewer_name") val reviewerName: String? = null,
    val note: String? = null,
)

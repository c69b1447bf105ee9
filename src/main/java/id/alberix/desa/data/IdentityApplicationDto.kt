package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Pengajuan identitas terakhir. */
@Serializable
data class IdentityApplicationDto(
    val status: String? = null,
    @SerialName("missing_count") val missingCount: Int? = null,
    @SerialName("reviewer_notes") val reviewerNotes: String? = null,
)

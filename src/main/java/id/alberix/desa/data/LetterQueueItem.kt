package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Surat dalam antrean persetujuan pejabat. */
@Serializable
data class LetterQueueItem(
    val id: Long = 0,
    val number: String? = null,
    val title: String = "",
    @SerialName("applicant_name") val applicantName: String? = null,
    val status: String = "",
    @SerialName("created_at") val createdAt: String? = null,
)

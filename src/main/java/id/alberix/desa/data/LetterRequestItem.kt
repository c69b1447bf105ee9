package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Permintaan surat digital yang menunggu disiapkan. */
@Serializable
data class LetterRequestItem(
    val id: Long = 0,
    val title: String = "",
    @SerialName("applicant_name") val applicantName: String? = null,
    val purpose: String? = null,
    val status: String = "",
    @SerialName("created_at") val createdAt: String? = null,
)

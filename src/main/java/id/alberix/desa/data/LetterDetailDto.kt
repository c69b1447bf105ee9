package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Detail surat untuk pejabat. */
@Serializable
data class LetterDetailDto(
    val id: Long = 0,
    val number: String? = null,
    val title: String = "",
    @SerialName("applicant_name") val applicantName: String? = null,
    val status: String = "",
    val signer: SignerDto? = null,
    val logs: List<LetterLogDto> = emptyList(),
)

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// DTO satu entri log surat; semua field opsional.
@Serializable
data class LetterLogDto(
    val action: String? = null,
    @SerialName("actor_name") val actorName: String? = null,
    val note: String? = null,
    @SerialName("created_at") val createdAt: String? = null
)

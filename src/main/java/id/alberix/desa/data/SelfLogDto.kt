package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** Log tinjauan admin atas data mandiri warga. */
@Serializable
data class SelfLogDto(
    val type: String = "",
    val status: String = "",
    @SerialName("old_val") val oldVal: Map<String, JsonElement>? = null,
    @SerialName("new_val") val newVal: Map<String, JsonElement>? = null,
    @SerialName("reviewer_name") val reviewerName: String = "",
    @SerialName("resolved_at") val resolvedAt: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)

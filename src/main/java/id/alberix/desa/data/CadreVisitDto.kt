package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * One posyandu visit row. The open-ended JSON sections of the visit ride
 * through the corresponding `Map` fields here; any of them may be absent.
 */
@Serializable
data class CadreVisitDto(
    val id: Long = 0L,
    @SerialName("visit_date") val visitDate: String? = null,
    @SerialName("recorded_by_name") val recordedByName: String? = null,
    val measurements: Map<String, JsonElement>? = null,
    val assessment: Map<String, JsonElement>? = null,
    val services: Map<String, JsonElement>? = null,
    val notes: String? = null,
)

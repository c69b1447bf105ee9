/*
 * Describes one participant as decoded by kotlinx.serialization, mapping snake_case JSON keys to
 * properties and holding nested visit records.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults let absent keys decode: an empty JSON object gives id 0, blank name and category,
 * active true and no visits.
 */
@Serializable
data class PosyanduParticipantDto(
    val id: Long = 0L,
    @SerialName("resident_name") val residentName: String = "",
    val category: String = "",
    @SerialName("category_label") val categoryLabel: String? = null,
    @SerialName("post_name") val postName: String? = null,
    val active: Boolean = true,
    @SerialName("registered_at") val registeredAt: String? = null,
    val visits: List<PosyanduVisitDto> = emptyList(),
)

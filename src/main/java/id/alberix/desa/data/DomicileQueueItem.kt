/*
 * Describes one queued domicile change, decoded from JSON with snake_case keys mapped onto
 * properties and per-unit statuses nested as a list.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, giving 0, null, false
 * or an empty list.
 */
@Serializable
data class DomicileQueueItem(
    val id: Long = 0,
    @SerialName("resident_name") val residentName: String? = null,
    @SerialName("from_label") val fromLabel: String? = null,
    @SerialName("to_label") val toLabel: String? = null,
    @SerialName("target_address") val targetAddress: String? = null,
    @SerialName("effective_date") val effectiveDate: String? = null,
    val reason: String? = null,
    val status: String? = null,
    @SerialName("can_review") val canReview: Boolean = false,
    val units: List<DomicileUnitStatusDto> = emptyList(),
)

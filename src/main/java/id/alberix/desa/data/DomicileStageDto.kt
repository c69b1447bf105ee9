/*
 * Serializable stage record: optional label, and an approval flag that is false when missing from
 * input.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class DomicileStageDto(
    val label: String? = null,
    val approved: Boolean = false
)

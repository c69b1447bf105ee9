/*
 * Serializable unit status: a label and an optional decision, both filled with defaults when
 * missing from input.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class DomicileUnitStatusDto(
    val label: String = "",
    val decision: String? = null
)

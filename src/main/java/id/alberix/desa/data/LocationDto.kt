/*
 * Holds one location decoded from JSON, mapping snake_case keys such as is_open onto Kotlin
 * properties.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a payload that omits any key still decodes.
 */
@Serializable
data class LocationDto(
    val id: Long = 0,
    val name: String = "",
    @SerialName("business_name") val businessName: String = "",
    val address: String? = null,
    val dusun: String? = null,
    val rt: String? = null,
    val rw: String? = null,
    val products: List<ProductDto> = emptyList(),
    @SerialName("is_open") val isOpen: Boolean = false,
    @SerialName("distance_km") val distanceKm: Double = 0.0,
)

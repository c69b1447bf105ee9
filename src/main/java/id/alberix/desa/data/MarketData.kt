/*
 * Serializable root pairing market settings with locations; missing keys decode to default
 * settings and an empty location list.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class MarketData(
    val settings: MarketSettings = MarketSettings(),
    val locations: List<LocationDto> = emptyList()
)

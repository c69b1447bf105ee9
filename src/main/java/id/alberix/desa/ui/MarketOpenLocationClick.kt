/*
 * Click handler that opens a location by passing its id to the callback.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.LocationDto

internal class MarketOpenLocationClick(
    private val onOpenLocation: (Long) -> Unit,
    private val loc: LocationDto,
) : () -> Unit {
    override fun invoke() {
        onOpenLocation(loc.id)
    }
}

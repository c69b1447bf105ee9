/*
 * Lazy-list header item for a location: it shows the location's name, its address if there is one,
 * and any pending message from shared state.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight
import id.alberix.desa.data.LocationDto

internal class LocationHeaderItem(
    private val loc: LocationDto,
    private val message: MutableState<String?>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(lazyItemScope: LazyItemScope) {
        // Falls back to the location name when the business name is blank.
        Text(loc.businessName.ifBlank { loc.name }, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        if (!loc.address.isNullOrBlank()) Text(loc.address)
        // Nothing is shown while the message is null.
        message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
    }
}

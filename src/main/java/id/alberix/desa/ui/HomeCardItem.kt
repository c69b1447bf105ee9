/*
 * Renders a full-width card in the theme's primary color as an item in a lazy list, and fills it
 * with the header content built from the same HomeData.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import id.alberix.desa.data.HomeData

class HomeCardItem(private val home: HomeData) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Card's content lambda runs in a ColumnScope, so `this` is passed on to
        // HomeHeaderContent, which implements a composable function taking that scope.
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.primary),
            content = { HomeHeaderContent(home)(this) }
        )
    }
}

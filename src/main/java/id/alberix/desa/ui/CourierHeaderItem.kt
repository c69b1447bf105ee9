/*
 * Renders the courier screen's title as a lazy-list item, followed by the shared status message
 * whenever one is set.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class CourierHeaderItem(
    private val message: MutableState<String?>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Text("Kurir Desa", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        // A null message drops the second line, so clearing the shared state removes it on the
        // next recomposition.
        message.value?.let {
            Text(
                text = it,
                color = MaterialTheme.colorScheme.primary,
            )
        }
    }
}

/*
 * Renders one business from the self-data list as a card, built as the content lambda of a
 * lazy-list item that receives the item index. The index picks the business from data.businesses,
 * and its fields feed a bold title, a combined subtitle and a right-aligned delete button. Tapping
 * delete starts a BusinessDeleteCall in the supplied scope, passing the business and the onChanged
 * callback.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.SelfDataDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Card for one business in the self-data list, with a delete action.
internal class BusinessCardItem internal constructor(
    private val data: SelfDataDto,
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie inside data.businesses, or the lookup throws.
        val b = data.businesses[index]

        fun onDeleteTapped() {
            // Each tap launches its own coroutine, so repeated taps start separate calls.
            scope.launch(block = BusinessDeleteCall(b, onChanged))
        }

        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                // A null name shows as "-".
                Text(b.namaUsaha ?: "-", fontWeight = FontWeight.SemiBold)
                // Field and scale on one line, then address and turnover on their own lines when present
                val subtitle = listOfNotNull(b.bidangUsaha, b.skalaUsaha).joinToString(" \u00b7 ") +
                    (b.alamatUsaha?.takeIf { it.isNotBlank() }?.let { "\n$it" } ?: "") +
                    (b.omset?.takeIf { it.isNotBlank() }?.let { "\nOmset: $it" } ?: "")
                // Blank address or turnover is dropped, but null field and scale leave the first
                // line empty: with only address "Jl. Raya" set, the subtitle is "\nJl. Raya" and
                // starts with a blank line.
                Text(subtitle, style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // Arrangement.End pushes the delete button to the right edge of the card.
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    DeleteButton(::onDeleteTapped)
                }
            }
        }
    }
}

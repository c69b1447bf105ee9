/*
 * Draws the order at a given list index as a full-width card, handing the shared coroutine scope
 * and busy, message and reload states to QueuedOrderCardContent, which fills the card.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import id.alberix.desa.data.OrderSummary

import kotlinx.coroutines.CoroutineScope

class QueuedOrderItem(
    private val items: List<OrderSummary>,
    private val coroutineScope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) {
    // Renders one order row as a full-width card.
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or this throws.
        val order = items[index]
        Card(Modifier.fillMaxWidth()) {
            // A fresh QueuedOrderCardContent is built on each composition and called with the
            // card's own content scope.
            QueuedOrderCardContent(coroutineScope, order, busy, message, reload)(this)
        }
    }
}

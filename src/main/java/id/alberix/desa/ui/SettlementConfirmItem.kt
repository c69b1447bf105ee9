/*
 * Shows the settlement confirmation content inside a full-width card as one lazy list item. It
 * passes the order detail and the shared busy, message and reload state through unchanged.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import id.alberix.desa.data.OrderDetail

import kotlinx.coroutines.CoroutineScope

/** Item kartu pada layar detail pesanan. */
internal class SettlementConfirmItem(
    private val detail: OrderDetail,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // SettlementConfirmContent is built anew each time the card content runs. It is then
        // called with the card's ColumnScope as receiver, so it lays out inside the card's column.
        Card(
            Modifier.fillMaxWidth(),
        ) { SettlementConfirmContent(detail, scope, busy, message, reload)(this) }
    }
}

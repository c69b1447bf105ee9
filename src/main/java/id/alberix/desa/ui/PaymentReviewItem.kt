/*
 * Builds the lazy-list card for a buyer's transfer report, showing the declared amount and note
 * with confirm and reject buttons. Each button passes the same busy, message and reload states to
 * launchAction, along with its own call object and success message. Both buttons are disabled
 * whenever busy.value is true.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.rupiah

import kotlinx.coroutines.CoroutineScope

/** Lazy list item showing the buyer's transfer report with confirm and reject actions. */
internal fun paymentReviewItem(
    detail: OrderDetail,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    reload: MutableState<Int>,
): @Composable LazyItemScope.() -> Unit = {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Laporan transfer pembeli", fontWeight = FontWeight.Bold)
            // paymentDeclaration must be non-null here, or the !! throws when the card composes. A
            // null note adds nothing, while a note "sisa" is appended as "<amount> · sisa".
            Text(
                rupiah(detail.paymentDeclaration!!.amountRupiah) +
                    (detail.paymentDeclaration!!.note?.let { note -> " · $note" } ?: ""),
            )
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Confirm and reject share one flow through launchAction, taking the
                // shared state plus an action and its success message.
                Button(
                    enabled = !busy.value,
                    onClick = {
                        scope.launchAction(busy, message, reload, PaymentConfirmCall(detail), "Pembayaran dikonfirmasi.")
                    },
                ) { Text("Konfirmasi") }
                // Reject uses an outlined button so it stands apart from Confirm, but it is gated
                // by the same busy flag, so neither action can start while the other is in flight.
                OutlinedButton(
                    enabled = !busy.value,
                    onClick = {
                        scope.launchAction(busy, message, reload, PaymentRejectCall(detail), "Laporan ditolak.")
                    },
                ) { Text("Tolak") }
            }
        }
    }
}

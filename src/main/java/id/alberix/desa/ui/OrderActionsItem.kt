/*
 * Builds the "Aksi" section of an order detail list, choosing buttons from the viewer's role and
 * the order status. Seller buttons and the buyer's cancel only write a target status into
 * reasonFor and do nothing more. The buyer's receive button instead calls Repo.transition through
 * launchAction, sharing busy, message and reload with the caller. Every button is disabled while
 * busy is true.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.Repo
import id.alberix.desa.data.rupiah

import kotlinx.coroutines.CoroutineScope

/** Aksi per-status untuk penjual (layani) & pembeli (batal/diterima). */
internal class OrderActionsItem(
    private val order: OrderDetail,
    private val coroutineScope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val reasonFor: MutableState<String?>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {

    /**
     * Overriding invoke lets an instance be passed wherever a lazy list item content lambda is
     * expected; itemScope itself is not used.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The heading is always drawn, even when no button applies, such as a buyer viewing an
        // "accepted" order.
        Text("Aksi", style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Penjual melayani pesanan yang masuk.
            if (order.myRole == "seller") {
                // There is no else branch, so a seller sees no buttons for any other status, e.g.
                // "handed_over" or "completed".
                when (order.status) {
                    "ordered" -> {
                        // Seller buttons only set reasonFor to the target status; OrderDetailScreen
                        // reads it, asks the reason where cancelling needs one, and runs the change.
                        Button(
                            onClick = { reasonFor.value = "accepted" },
                            enabled = !busy.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Terima pesanan") }
                        // Rejecting writes the same "cancelled" target as the buyer's cancel; only
                        // the label and the role that sees it differ.
                        OutlinedButton(
                            onClick = { reasonFor.value = "cancelled" },
                            enabled = !busy.value,
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Tolak pesanan") }
                    }

                    "accepted" -> Button(
                        onClick = { reasonFor.value = "processing" },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text("Mulai siapkan pesanan") }

                    "processing" -> Button(
                        onClick = { reasonFor.value = "handed_over" },
                        enabled = !busy.value,
                        modifier = Modifier.fillMaxWidth(),
                    ) { Text(if (order.deliveryMethod == "delivery") "Serahkan ke kurir" else "Serahkan ke pembeli") }
                }
            }

            // Pembeli membatalkan saat belum diproses.
            if (order.myRole == "buyer") {
                // The buyer can cancel only while the status is "ordered"; once the seller
                // accepts, this button disappears.
                if (order.status == "ordered") OutlinedButton(
                    onClick = { reasonFor.value = "cancelled" },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Batalkan pesanan") }

                // Pesanan tiba: pembeli menyelesaikannya.
                if (order.status == "handed_over") Button(
                    onClick = {
                        coroutineScope.launchAction(busy, message, reload, {
                            // Unlike the other buttons, this goes straight to "completed" with a
                            // fixed note through launchAction, with no reasonFor step.
                            Repo.transition(order.id, "completed", "Pesanan diterima pembeli (aplikasi)")
                        }, "Pesanan diselesaikan. Terima kasih!")
                    },
                    enabled = !busy.value,
                    modifier = Modifier.fillMaxWidth(),
                ) { Text("Pesanan diterima") }
            }

            // The courier settlement line appears for any role and status whenever a settlement
            // exists; the amount is formatted by rupiah and the status is shown as the raw string.
            if (order.settlement != null) Text(
                "Setoran kurir: wajib ${rupiah(order.settlement.amountDue)} · status ${order.settlement.status}",
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

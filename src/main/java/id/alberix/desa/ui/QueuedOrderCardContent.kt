/*
 * Draws the card body for an order waiting for a courier: reference and business, delivery address
 * when there is one, total, and a button to claim it. The button launches Repo.courierClaim
 * through launchAction with the screen's shared busy, message and reload states. The button is
 * disabled while busy is true, so a second claim cannot start during a running call; the success
 * text points to the delivery tasks.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import id.alberix.desa.data.rupiah

import kotlinx.coroutines.CoroutineScope

internal class QueuedOrderCardContent(
    private val coroutineScope: CoroutineScope,
    private val order: OrderSummary,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) {
    // One queued order with its claim button.
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("${order.reference} \u00b7 ${order.businessName}", fontWeight = FontWeight.SemiBold)
            // Orders without a delivery address show no address line.
            order.deliveryAddress?.let { Text("Antar ke: $it") }
            Text("Total ${rupiah(order.totalRupiah)}")
            Button(
                onClick = { coroutineScope.launchAction(busy, message, reload, { Repo.courierClaim(order.id) }, "Pesanan diambil. Lihat di tugas antar.") },
                enabled = !busy.value,
            ) { Text("Ambil") }
        }
    }
}

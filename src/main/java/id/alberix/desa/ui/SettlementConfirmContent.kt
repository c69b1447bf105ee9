/*
 * Shows a courier's cash-on-delivery settlement for an order and lets it be confirmed as received.
 * The amounts are read from detail.settlement on each composition, and the confirm action goes
 * through launchAction with the shared busy, message and reload states.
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

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.Repo
import id.alberix.desa.data.rupiah

import kotlinx.coroutines.CoroutineScope

/** Setoran COD kurir yang menunggu konfirmasi. */
internal class SettlementConfirmContent(
    private val detail: OrderDetail,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(card: ColumnScope) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("Setoran COD kurir menunggu konfirmasi", fontWeight = FontWeight.Bold)
            // Each settlement!! throws if the order has no settlement, so this content must only
            // be composed when one exists. The three figures are shown as stored, and nothing here
            // computes amountDue from the other two.
            Text("Wajib setor ${rupiah(detail.settlement!!.amountDue)} (tunai ${rupiah(detail.settlement!!.cashCollected)} \u2212 bagian kurir ${rupiah(detail.settlement!!.courierFee)})")
            // The settlement id is read inside the lambda when the action runs, not at
            // composition. While busy is true the button is disabled, so no second confirm can be
            // started from it.
            Button(onClick = {
                scope.launchAction(busy, message, reload, { Repo.settlementConfirm(detail.settlement!!.id) }, "Setoran dikonfirmasi lunas.")
            }, enabled = !busy.value) { Text("Konfirmasi setoran diterima") }
        }
    }
}

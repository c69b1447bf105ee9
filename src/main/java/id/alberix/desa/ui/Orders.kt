/*
 * Lists the user's orders as buyer and as seller from one Repo.orders() result, and shows one
 * order's detail with the actions its role and state allow. OrderDetailScreen keeps every form
 * value in remembered MutableState objects and hands them to item builders such as
 * OrderActionsItem, PaymentDeclareItem and SettlementConfirmItem. Those builders launch Repo calls
 * and share the same busy, message and reload states. A status change chosen in the actions item
 * only sets reasonFor; the dialog at the end of the screen then confirms it and calls
 * Repo.transition.
 */
package id.alberix.desa.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import id.alberix.desa.data.qtyText
import id.alberix.desa.data.rupiah

import java.io.File

/** Pesanan saya sebagai pembeli dan pesanan masuk sebagai penjual. */
@Composable
fun OrdersScreen(onOpenOrder: (Long) -> Unit) {
    // Unit is passed as Loader's first argument, a value that stays the same on every
    // recomposition.
    Loader(Unit, { Repo.orders() }) { data ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { SectionTitle("Pesanan saya") }
            // An empty buyer list gets a placeholder line, but the seller section below adds its
            // title only when there are incoming orders, so an empty seller list shows nothing at
            // all.
            if (data.asBuyer.isEmpty()) item { EmptyState("Belum ada pesanan.") }
            // Buyer rows are labelled with the business sold from, and seller rows with the buyer,
            // using an empty label when buyerName is null.
            items(data.asBuyer) { OrderRow(it, it.businessName, onOpenOrder) }
            if (data.asSeller.isNotEmpty()) item { SectionTitle("Pesanan masuk") }
            items(data.asSeller) { OrderRow(it, it.buyerName ?: "", onOpenOrder) }
        }
    }
}

@Composable
private fun OrderRow(order: OrderSummary, who: String, onOpenOrder: (Long) -> Unit) {
    // The whole card is the tap target, and it passes only the order id, so the detail screen
    // loads the order again by id.
    Card(onClick = { onOpenOrder(order.id) }, modifier = Modifier.fillMaxWidth()) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all the width left over, which pushes the status
            // chip to the right edge of the row.
            Column(Modifier.weight(1f)) {
                Text(order.reference, fontWeight = FontWeight.Bold)
                Text(who, style = MaterialTheme.typography.bodySmall)
                Text(rupiah(order.totalRupiah))
            }
            StatusChip(order.status)
        }
    }
}

/** Detail pesanan dengan aksi sesuai peran saya dan status pesanan. */
@Composable
fun OrderDetailScreen(id: Long) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val busy = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    // reload is handed to Loader as its first argument and to every action launched below, so
    // actions that change it make Loader load the order again.
    val reload = remember { mutableStateOf(0) }
    // A non-null value is the target status picked in the actions item, and it opens the dialog at
    // the end of the screen; null keeps the dialog closed.
    val reasonFor = remember { mutableStateOf<String?>(null) }
    val reason = remember { mutableStateOf("") }
    val declareAmount = remember { mutableStateOf("") }
    val declareNote = remember { mutableStateOf("") }
    val proofFile = remember { mutableStateOf<File?>(null) }
    val recordAmount = remember { mutableStateOf("") }
    // If the picker is cancelled, uri is null and any proof chosen earlier stays. A picked image
    // is copied into a File through copyUriToFile before it is kept.
    val proofPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) proofFile.value = copyUriToFile(context, uri, "proof", "jpg")
    }

    Loader(reload.value, { Repo.order(id) }) { order ->
        val open = order.status != "cancelled" && order.paymentStatus != "paid"
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(order.reference, Modifier.weight(1f), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    StatusChip(order.status)
                }
                InfoRow("Usaha", order.businessName)
                order.buyerName?.let { InfoRow("Pembeli", it) }
                order.fulfillment?.let { InfoRow("Cara menerima", it) }
                order.deliveryAddress?.let { InfoRow("Alamat", it) }
                order.deliveryCode?.let { InfoRow("Kode serah terima", it) }
                order.courier?.let { InfoRow("Kurir", it.name) }
                InfoRow("Total", rupiah(order.totalRupiah))
                // Shows the payment state label and the paid amount on one line, next to the order
                // total above.
                InfoRow("Pembayaran", paymentStatusLabel(order.paymentStatus) + " · " + rupiah(order.paymentAmountRupiah))
                message.value?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
            }
            // A null unit prints as empty text, so the item line still has its three parts.
            items(order.items) { Text("${it.productName} · ${qtyText(it.quantity)} ${it.unit.orEmpty()} · ${rupiah(it.subtotalRupiah)}") }
            // OrderActionsItem returns content that takes the item scope; invoking it with this
            // draws it inside this lazy item.
            item { OrderActionsItem(order, scope, busy, reasonFor, message, reload)(this) }
            // Only the buyer of an open transfer order can declare a payment.
            if (order.myRole == "buyer" && order.paymentChoice == "transfer" && open) item {
                PaymentDeclareItem(order, proofPicker, scope, declareAmount, declareNote, proofFile, busy, message, reload)(this)
            }
            // The review block shows only while the buyer's declaration is pending.
            // paymentReviewItem's result is passed directly as the item content.
            if (order.myRole == "seller" && order.paymentDeclaration?.status == "pending") {
                item(content = paymentReviewItem(order, scope, busy, message, reload))
            }
            // Cash on delivery is recorded by the seller, and only while the order is open.
            if (order.myRole == "seller" && order.paymentChoice == "cod" && open) item {
                PaymentRecordItem(scope, order, recordAmount, busy, message, reload)(this)
            }
            // The settlement block stays until the settlement reaches "confirmed"; when the order
            // has no settlement, it is not shown.
            if (order.myRole == "seller" && order.settlement != null && order.settlement.status != "confirmed") item {
                SettlementConfirmItem(order, scope, busy, message, reload)(this)
            }
        }

        // The status chosen in the actions item runs here; cancelling asks for a reason first.
        reasonFor.value?.let { target ->
            AlertDialog(
                onDismissRequest = { reasonFor.value = null },
                title = { Text(if (target == "cancelled") "Batalkan pesanan" else "Ubah status pesanan") },
                text = {
                    if (target == "cancelled") {
                        // The reason typed here is sent only for a cancellation; every other
                        // target sends an empty reason to Repo.transition.
                        OutlinedTextField(reason.value, { reason.value = it }, Modifier.fillMaxWidth(), label = { Text("Alasan pembatalan") })
                    } else {
                        // Confirming clears reasonFor before launching the call, so the dialog
                        // closes at once and the result shows through message.
                        Row(verticalAlignment = Alignment.CenterVertically) { Text("Status baru: "); StatusChip(target) }
                    }
                },
                confirmButton = {
                    Button(enabled = !busy.value, onClick = {
                        reasonFor.value = null
                        scope.launchAction(busy, message, reload, { Repo.transition(order.id, target, if (target == "cancelled") reason.value else "") }, "Status pesanan diperbarui.")
                    }) { Text("Kirim") }
                },
                dismissButton = { TextButton(onClick = { reasonFor.value = null }) { Text("Batal") } },
            )
        }
    }
}

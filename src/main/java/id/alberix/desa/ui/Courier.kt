/*
 * Builds the courier screen: a list loaded from Repo.courier() with a header and profile card and,
 * for an approved courier, delivery tasks, the delivery queue and cash settlements, plus a
 * handover dialog and a courier registration form. CourierScreen keeps the busy flag, status
 * message, reload counter and order being handed over as MutableState objects. It passes those
 * same objects to every item, so one action in progress disables action buttons across the whole
 * list. Actions go through launchAction, which raises busy, runs the request in the screen's
 * coroutine scope, posts a message and bumps the reload counter on success. The handover dialog is
 * shown while deliverFor holds an order and closes when it is cleared.
 */
package id.alberix.desa.ui

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import id.alberix.desa.data.SettlementDto
import id.alberix.desa.data.rupiah
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

@Composable
fun CourierScreen(onOpenOrder: (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Each state is created as a MutableState object and also read through a delegate: the objects
    // go to child items and calls that write them, while the delegates serve reads and writes
    // inside this function. Only deliverCash is delegate-only, since nothing outside the dialog
    // touches it.
    val reloadState = remember { mutableStateOf(0) }
    var reload by reloadState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val messageState = remember { mutableStateOf<String?>(null) }
    var message by messageState
    val deliverForState = remember { mutableStateOf<OrderSummary?>(null) }
    var deliverFor by deliverForState
    val deliverCodeState = remember { mutableStateOf("") }
    var deliverCode by deliverCodeState
    var deliverCash by remember { mutableStateOf("") }
    val proofState = remember { mutableStateOf<File?>(null) }
    var proof by proofState
    // GetContent gives null when the user backs out of the picker, so the earlier proof stays. A
    // chosen image goes through copyUriToFile, and the resulting File lands in proofState, which
    // is passed on to the deliver call and the proof button label.
    val proofPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) proof = copyUriToFile(context, uri, "proof", "jpg")
    }

    // The reload counter is handed to Loader together with the fetch, and every successful action
    // increments it through launchAction.
    Loader(reload, { Repo.courier() }) { data ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            val profile = data.profile
            item { CourierHeaderItem(messageState).run { Content() } }
            item { CourierProfileCard(data, scope, busyState, messageState, reloadState).run { Content() } }
            // Any other status, including a null profile, shows only the header and profile card.
            if (profile?.status == "approved") {
                item { TasksLabel() }
                if (data.tasks.isEmpty()) item { EmptyTasksLabel() }
                items(data.tasks) { task ->
                    CourierTaskItem(
                        task,
                        scope,
                        onOpenOrder,
                        busyState,
                        messageState,
                        reloadState,
                        deliverForState,
                    )
                }
                if (data.queue.isNotEmpty()) {
                    item { QueueLabel() }
                    // Queue items are built by index over data.queue, and the item scope and index
                    // are passed to what QueuedOrderItem returns.
                    items(data.queue.size) { i ->
                        QueuedOrderItem(data.queue, scope, busyState, messageState, reloadState)(this, i)
                    }
                }
                item { SettlementsLabel() }
                if (data.settlements.isEmpty()) item { EmptySettlementsLabel() }
                items(data.settlements) { settlement ->
                    CourierSettlementItem(settlement, scope, busyState, messageState, reloadState)
                }
            }
        }
    }

    // Copied into a local val because deliverFor is a delegated property, and only the local gets
    // a smart cast to non-null inside the dialog lambdas.
    val delivering = deliverFor
    if (delivering != null) {
        // The confirm click reads the order from this local copy, so the request still gets it
        // after deliverFor is cleared and the dialog closes. Empty cash input becomes a null
        // amount. A delivery that goes through clears the code, cash and proof, so the next
        // order's dialog opens empty.
        AlertDialog(
            onDismissRequest = { deliverFor = null },
            confirmButton = {
                Button(
                    enabled = !busy,
                    onClick = {
                        val cash = deliverCash.toLongOrNull()
                        deliverFor = null
                        launchAction(scope, { busy = it }, { message = it }, { reload++; deliverCode = ""; deliverCash = ""; proof = null },
                            { CourierDeliverCall(delivering, cash, deliverCodeState, proofState)() },
                            "Pesanan terserahkan. Tunai & setoran tercatat.")
                    },
                ) { DeliverButtonLabel() }
            },
            dismissButton = { TextButton(onClick = { deliverFor = null }) { CancelButtonLabel() } },
            title = { DeliverDialogTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Shows the reference of the order the dialog was opened for, taken from the
                    // captured copy.
                    Text(delivering.reference)
                    OutlinedTextField(
                        value = deliverCode,
                        onValueChange = { deliverCode = it.filter { c -> c.isDigit() }.take(6) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { DeliverCodeLabel() },
                    )
                    OutlinedTextField(
                        value = deliverCash,
                        onValueChange = { deliverCash = it.filter { c -> c.isDigit() } },
                        modifier = Modifier.fillMaxWidth(),
                        label = { DeliverCashLabel() },
                    )
                    // Opens the system content picker filtered to images. The result arrives in
                    // proofPicker's callback above.
                    OutlinedButton(onClick = { proofPicker.launch("image/*") }) {
                        CourierProofButtonLabel(proofState)(this)
                    }
                }
            },
        )
    }
}

@Composable
internal fun RegisterForm(
    areas: List<String>,
    busy: Boolean,
    onSubmit: (vehicleType: String, vehiclePlate: String, selectedAreas: List<String>) -> Unit,
) {
    // The form values live only in this composable, and nothing leaves it until Submit passes the
    // type, plate and chosen areas as they stand. The plate may still be blank at that point.
    var vehicleType by remember { mutableStateOf("") }
    var vehiclePlate by remember { mutableStateOf("") }
    // Each toggle replaces the set with a new one instead of mutating it, so the state write
    // triggers recomposition. Kotlin's set plus and minus keep insertion order, so toList at
    // submit lists areas in the order they were ticked.
    var selectedAreas by remember { mutableStateOf(setOf<String>()) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(vehicleType, { vehicleType = it }, Modifier.fillMaxWidth(), label = { VehicleTypeLabel() })
        OutlinedTextField(vehiclePlate, { vehiclePlate = it }, Modifier.fillMaxWidth(), label = { VehiclePlateLabel() })
        // With no areas there is no picker, so the submitted area list is always empty.
        if (areas.isNotEmpty()) {
            Text("Wilayah layanan (kosongkan = seluruh desa)", style = MaterialTheme.typography.bodySmall)
            areas.forEach { area ->
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable {
                        // Tapping the row flips membership, while the checkbox applies its new
                        // checked value, so both ways of selecting edit the same set.
                        selectedAreas = if (area in selectedAreas) selectedAreas - area else selectedAreas + area
                    }) {
                    Checkbox(checked = area in selectedAreas, onCheckedChange = {
                        selectedAreas = if (it) selectedAreas + area else selectedAreas - area
                    })
                    Text(area)
                }
            }
        }
        // Submit needs a non-blank vehicle type and no action in progress.
        Button(onClick = { onSubmit(vehicleType, vehiclePlate, selectedAreas.toList()) },
            modifier = Modifier.fillMaxWidth(), enabled = !busy && vehicleType.isNotBlank()) { SubmitLabel() }
    }
}

/**
 * Renders one delivery task card. Every button except Detail is disabled while any action runs,
 * because busy is shared by the whole screen.
 */
@Composable
private fun CourierTaskItem(
    task: OrderSummary,
    scope: CoroutineScope,
    onOpenOrder: (Long) -> Unit,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    reload: MutableState<Int>,
    deliverFor: MutableState<OrderSummary?>,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text("${task.reference} \u00b7 ${task.businessName}", fontWeight = FontWeight.SemiBold)
            task.deliveryAddress?.let { Text("Antar ke: $it") }
            // Falls back to the order status when the task has no delivery status.
            StatusChip(task.deliveryStatus ?: task.status)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // awaiting_response offers accept or reject, and assigned offers pickup or
                // release. picked_up offers Serahkan, whose handler receives deliverFor, the state
                // the screen's dialog opens on. Any other value, including null, leaves only
                // Detail.
                when (task.deliveryStatus) {
                    "awaiting_response" -> {
                        Button(CourierAcceptTaskClick(task, scope, busy, message, reload), enabled = !busy.value) { Text("Terima") }
                        OutlinedButton(CourierRejectTaskClick(task, scope, busy, message, reload), enabled = !busy.value) { Text("Tolak") }
                    }
                    "assigned" -> {
                        Button(CourierPickupTaskClick(task, scope, busy, message, reload), enabled = !busy.value) { Text("Jemput") }
                        OutlinedButton(CourierReleaseTaskClick(task, scope, busy, message, reload), enabled = !busy.value) { Text("Lepas") }
                    }
                    "picked_up" -> Button(CourierDeliverTaskClick(task, deliverFor), enabled = !busy.value) { Text("Serahkan") }
                }
                // Detail is never gated by busy, so an order can be opened while a request is
                // running.
                TextButton(CourierOpenTaskClick(onOpenOrder, task)) { Text("Detail") }
            }
        }
    }
}

/**
 * Shows amountDue, cashCollected and courierFee exactly as they come in the DTO. The text only
 * lays them out as amount due equals cash minus the courier's share. A null reference shows as
 * empty text.
 */
@Composable
private fun CourierSettlementItem(
    settlement: SettlementDto,
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    reload: MutableState<Int>,
) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
            Text(settlement.reference.orEmpty(), fontWeight = FontWeight.SemiBold)
            Text("Wajib setor ${rupiah(settlement.amountDue)} (tunai ${rupiah(settlement.cashCollected)} \u2212 bagian kurir ${rupiah(settlement.courierFee)})")
            StatusChip(settlement.status)
            // Only a pending settlement can be marked, and a successful mark bumps the shared
            // reload counter.
            if (settlement.status == "pending") {
                Button(onClick = { scope.launchAction(busy, message, reload, { Repo.settlementMark(settlement.id) }, "Setoran ditandai sudah diserahkan.") },
                    enabled = !busy.value) { Text("Tandai sudah disetor") }
            }
        }
    }
}

/**
 * Fixed Indonesian texts for section titles, empty states, and the dialog and form labels.
 */
@Composable private fun TasksLabel() = SectionTitle("Tugas Antar")
@Composable private fun EmptyTasksLabel() = Text("Belum ada tugas antar.")
@Composable private fun QueueLabel() = SectionTitle("Antrean Pengantaran")
@Composable private fun SettlementsLabel() = SectionTitle("Setoran Tunai")
@Composable private fun EmptySettlementsLabel() = Text("Belum ada setoran.")
@Composable private fun DeliverButtonLabel() = Text("Serahkan")
@Composable private fun CancelButtonLabel() = Text("Batal")
@Composable private fun DeliverDialogTitle() = Text("Serah terima pesanan")
@Composable private fun DeliverCodeLabel() = Text("Kode serah terima dari pembeli")
@Composable private fun DeliverCashLabel() = Text("Tunai diterima (Rupiah)")
@Composable private fun VehicleTypeLabel() = Text("Jenis kendaraan")
@Composable private fun VehiclePlateLabel() = Text("Nomor polisi")
@Composable private fun SubmitLabel() = Text("Daftar sebagai kurir")

// Runs block while busy; on success shows done and triggers a reload, otherwise shows the error.
internal fun launchAction(
    scope: CoroutineScope,
    setBusy: (Boolean) -> Unit,
    setMessage: (String?) -> Unit,
    bump: () -> Unit,
    block: suspend () -> Unit,
    done: String,
) {
    // Set before launch rather than inside the coroutine, so busy is already true when this call
    // returns.
    setBusy(true)
    scope.launch {
        try {
            block()
            // bump runs only if block returned without throwing, so a failed action never
            // increments the reload counter. For example, if block throws ApiException with
            // message X, the message becomes X, the counter stays the same and busy returns to
            // false.
            setMessage(done)
            bump()
        } catch (e: ApiException) {
            // The server-side error text is shown as is. A null message clears the message line.
            setMessage(e.message)
        } catch (e: Exception) {
            // Any other exception gets one fixed Indonesian text saying the server could not be
            // reached.
            setMessage("Tidak dapat terhubung ke server")
        } finally {
            // Runs on every outcome, so busy never stays true after a failed request.
            setBusy(false)
        }
    }
}

/**
 * Adapter for callers that hold the shared MutableState objects: writes go straight into value,
 * and the reload bump is value++, so a counter at 3 becomes 4.
 */
internal fun CoroutineScope.launchAction(
    busy: MutableState<Boolean>,
    message: MutableState<String?>,
    reload: MutableState<Int>,
    block: suspend () -> Unit,
    done: String,
) = launchAction(this, { busy.value = it }, { message.value = it }, { reload.value++ }, block, done)

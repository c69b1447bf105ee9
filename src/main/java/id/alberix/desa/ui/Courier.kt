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
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

@Composable
fun CourierScreen(onOpenOrder: (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    var reload by remember { mutableStateOf(0) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }
    var deliverFor by remember { mutableStateOf<OrderSummary?>(null) }
    var deliverCode by remember { mutableStateOf("") }
    var deliverCash by remember { mutableStateOf("") }
    var proof by remember { mutableStateOf<File?>(null) }
    // A cancelled pick returns a null uri, which leaves any earlier proof in place.
    val proofPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) proof = copyUriToTemp(context, uri)
    }

    Loader(reload, { Repo.courier() }) { c ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            val profile = c.profile
            item { message?.let { Text(it) } }
            item { CourierActions(c, scope, busy, { busy = it }, reload) { message = it } }
            // Tasks, queue and settlements appear only for an "approved" profile. Otherwise,
            // including a null profile, only the message and actions show.
            if (profile?.status == "approved") {
                item { ApprovedLabel() }
                if (c.tasks.isEmpty()) item { EmptyTasksLabel() }
                items(c.tasks) { t ->
                    CourierTaskItem(
                        t,
                        scope,
                        onOpenOrder,
                        busy,
                        { busy = it },
                        reload,
                        { message = it },
                        { deliverFor = it },
                    )
                }
                // The queue heading is left out entirely when the queue is empty, unlike the task
                // and settlement sections.
                if (c.queue.isNotEmpty()) {
                    item { QueueLabel() }
                    items(c.queue) { o ->
                        CourierQueueItem(o, scope, busy, { busy = it }, reload) { message = it }
                    }
                }
                item { SettlementsLabel() }
                if (c.settlements.isEmpty()) item { EmptySettlementsLabel() }
                items(c.settlements) { s ->
                    CourierSettlementItem(s, scope, busy, { busy = it }, reload) { message = it }
                }
            }
        }
    }

    // This local copy allows the null check to hold inside the dialog lambdas. The dialog stays
    // open while deliverFor is non-null.
    val delivering = deliverFor
    if (delivering != null) {
        // The confirm click copies the order before clearing deliverFor, so the request still gets
        // it after the dialog closes. Empty cash input becomes a null amount.
        AlertDialog(
            onDismissRequest = { deliverFor = null },
            confirmButton = {
                Button(
                    enabled = !busy,
                    onClick = {
                        val cash = deliverCash.toLongOrNull()
                        val order = delivering
                        deliverFor = null
                        courierAct(scope, { busy = it }, { message = it }, { reload++ },
                            { Repo.deliverOrder(order, cash, deliverCode, proof) },
                            "Pesanan terserahkan. Tunai & setoran tercatat.")
                    },
                ) { DeliverButtonLabel() }
            },
            dismissButton = { TextButton(onClick = { deliverFor = null }) { CancelButtonLabel() } },
            title = { DeliverDialogTitle() },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(delivering.reference)
                    // The delivery code keeps digits only, capped at six: typing "12a3456789"
                    // leaves "123456".
                    OutlinedTextField(
                        value = deliverCode,
                        onValueChange = { deliverCode = it.filter { c -> c.isDigit() }.take(6) },
                        modifier = Modifier.fillMaxWidth(),
                        label = { DeliverCodeLabel() },
                    )
                    // Cash keeps digits only, so no sign or decimal point gets through. The later
                    // toLongOrNull is null only when the field is empty or too long for a Long.
                    OutlinedTextField(
                        value = deliverCash,
                        onValueChange = { deliverCash = it.filter { c -> c.isDigit() } },
                        modifier = Modifier.fillMaxWidth(),
                        label = { DeliverCashLabel() },
                    )
                    OutlinedButton(onClick = { proofPicker.launch("image/*") }) {
                        ProofButtonContent(proof)
                    }
                }
            },
        )
    }
}

@Composable
private fun RegisterForm(
    areas: List<String>,
    busy: Boolean,
    onSubmit: (name: String, note: String, setAreas: List<String>) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var note by remember { mutableStateOf("") }
    // A set keeps repeated toggles from adding the same area twice. The label tells users an empty
    // selection covers the whole village.
    var setAreas by remember { mutableStateOf(setOf<String>()) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { RegisterNameLabel() })
        OutlinedTextField(note, { note = it }, Modifier.fillMaxWidth(), label = { RegisterNoteLabel() })
        if (areas.isNotEmpty()) {
            Text("Wilayah layanan (kosongkan = seluruh desa)", style = MaterialTheme.typography.bodySmall)
            areas.forEach { area ->
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.clickable {
                        // Clicking the row and clicking the checkbox toggle the same set.
                        setAreas = if (area in setAreas) setAreas - area else setAreas + area
                    }) {
                    Checkbox(checked = area in setAreas, onCheckedChange = {
                        setAreas = if (it) setAreas + area else setAreas - area
                    })
                    Text(area)
                }
            }
        }
        // Submit needs a non-blank name and no action in progress.
        Button(onClick = { onSubmit(name, note, setAreas.toList()) },
            modifier = Modifier.fillMaxWidth(), enabled = !busy && name.isNotBlank()) { SubmitLabel() }
    }
}

// Runs block while busy; on success shows done and triggers a reload, otherwise shows the error.
private fun courierAct(
    scope: CoroutineScope,
    setBusy: (Boolean) -> Unit,
    setMessage: (String?) -> Unit,
    bump: () -> Unit,
    block: suspend () -> Unit,
    done: String,
) {
    // Busy is set before the coroutine starts, so every button gated on busy disables at once.
    setBusy(true)
    scope.launch {
        try {
            block()
            // The success text and the reload bump happen only when block returns normally.
            setMessage(done)
            bump()
        } catch (e: ApiException) {
            // API errors show their own message. Any other exception shows a generic connection
            // message.
            setMessage(e.message)
        } catch (e: Exception) {
            setMessage("Tidak dapat terhubung ke server")
        } finally {
            // Busy is cleared on success, on failure and on cancellation alike.
            setBusy(false)
        }
    }
}

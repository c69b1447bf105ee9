/*
 * Renders one lazy-list card where the buyer enters a transfer amount and an optional note, picks
 * a proof image and submits the report. Every input is a caller-supplied MutableState that is read
 * during composition and written from the callbacks here. Submitting parses the amount, builds a
 * PaymentDeclareCall from the order, amount, note and proof file, and hands it to launchAction
 * with the busy, message and reload state and a success text.
 */
package id.alberix.desa.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.rupiah

import java.io.File

import kotlinx.coroutines.CoroutineScope

// List item where the buyer reports a transfer payment: amount, note and an optional proof image.
internal class PaymentDeclareItem(
    private val order: OrderDetail,
    private val proofPicker: ManagedActivityResultLauncher<String, Uri?>,
    private val scope: CoroutineScope,
    private val declareAmount: MutableState<String>,
    private val declareNote: MutableState<String>,
    private val proofFile: MutableState<File?>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {

    /**
     * itemScope is unused; the item needs nothing from its lazy-list scope.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text("Laporkan pembayaran transfer", fontWeight = FontWeight.Bold)
                // The previous report's amount and status are shown only when the order already
                // has a declaration; otherwise only the heading appears above the inputs.
                val declaration = order.paymentDeclaration
                if (declaration != null) {
                    Text(
                        "Laporan terakhir: ${rupiah(declaration.amountRupiah)} · status ${declaration.status}",
                    )
                }
                OutlinedTextField(
                    value = declareAmount.value,
                    onValueChange = { declareAmount.value = it.filter(Char::isDigit) },
                    label = { Text("Nominal transfer rupiah") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The note is stored exactly as typed and may stay empty.
                OutlinedTextField(
                    value = declareNote.value,
                    onValueChange = { declareNote.value = it },
                    label = { Text("Catatan untuk penjual opsional") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // Opens the system content picker restricted to images; the chosen Uri goes to the
                // launcher's callback, not to this item. The button label is built from proofFile.
                OutlinedButton(
                    onClick = { proofPicker.launch("image/*") },
                ) { PaymentProofButtonLabel(proofFile)(this) }
                // Enabled only while not busy and the amount holds at least one digit. "150000"
                // parses to 150000. A digit string longer than Long allows, such as 20 nines,
                // makes toLongOrNull return null, so the amount falls back to 0.
                Button(
                    onClick = {
                        val amount = declareAmount.value.toLongOrNull() ?: 0L
                        scope.launchAction(
                            busy, message, reload,
                            PaymentDeclareCall(order, amount, declareNote, proofFile),
                            "Laporan pembayaran terkirim. Menunggu konfirmasi penjual.",
                        )
                    },
                    enabled = !busy.value && declareAmount.value.isNotBlank(),
                ) { Text("Kirim laporan pembayaran") }
            }
        }
    }
}

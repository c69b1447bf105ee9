/*
 * Renders a card in a lazy list item where the money received for an order is typed and recorded.
 * The class acts as a composable lambda, so all state comes from outside: recordAmount holds the
 * typed text, and busy, message and reload are passed on to launchAction together with a
 * PaymentRecordCall built from the order detail and the parsed amount.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.OrderDetail

import kotlinx.coroutines.CoroutineScope

/** Kartu catat pembayaran yang diterima untuk pesanan. */
internal class PaymentRecordItem(
    private val scope: CoroutineScope,
    private val detail: OrderDetail,
    private val recordAmount: MutableState<String>,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Catat pembayaran diterima", fontWeight = FontWeight.Bold)
                // The filter keeps only digits, so pasting "12.500" stores "12500", and the field
                // never holds a sign or separator.
                OutlinedTextField(
                    // hanya angka yang disimpan
                    value = recordAmount.value, onValueChange = { recordAmount.value = it.filter(Char::isDigit) },
                    label = { Text("Jumlah diterima (Rupiah)") },
                    modifier = Modifier.fillMaxWidth(),
                )
                // The amount is parsed only on click. A digit string too long for a Long, such as
                // twenty nines, makes toLongOrNull return null, so 0 is sent. The blank check
                // keeps the button disabled while the field is empty.
                Button(
                    onClick = {
                        val nominal = recordAmount.value.toLongOrNull() ?: 0L
                        scope.launchAction(busy, message, reload, PaymentRecordCall(detail, nominal), "Pembayaran tercatat.")
                    },
                    enabled = !busy.value && recordAmount.value.isNotBlank(),
                ) { Text("Catat pembayaran") }
            }
        }
    }
}

/*
 * Renders one lazy-list item: a card with text fields and a scale picker, each bound to a
 * MutableState the caller owns, plus a save button. Every edit writes straight into those states,
 * so the form data lives outside this item and survives recomposition. Pressing the button sets
 * busy, clears the error, and launches BusinessSaveCall in the given scope with onChanged and the
 * same states. The button's label comes from BusinessSaveLabel for the current busy state.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** List item with the business form card and its save button. */
internal class BusinessFormItem(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val nama: MutableState<String>,
    private val bidang: MutableState<String>,
    private val skala: MutableState<String>,
    private val alamat: MutableState<String>,
    private val omset: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each field stores every keystroke as typed, with no trimming or checks; omset
                // stays free text here even though it holds an amount.
                OutlinedTextField(
                    value = nama.value,
                    onValueChange = { nama.value = it },
                    label = { Text("Nama usaha") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = bidang.value,
                    onValueChange = { bidang.value = it },
                    label = { Text("Bidang (pertanian, kuliner, ...)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The picker reports an index into SKALA, and the option text at that index is
                // what gets stored in skala.
                SelfPicker(
                    label = "Skala usaha",
                    value = skala.value,
                    options = SKALA,
                    onSelect = { skala.value = SKALA[it] },
                )
                OutlinedTextField(
                    value = alamat.value,
                    onValueChange = { alamat.value = it },
                    label = { Text("Alamat (opsional)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                OutlinedTextField(
                    value = omset.value,
                    onValueChange = { omset.value = it },
                    label = { Text("Omset /bulan, Rp (opsional)") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )
                // The message shows only while error is non-null, and each save click clears it
                // before the new launch.
                error.value?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                }
                // Saving needs busy to be false and both name and field to be non-blank, while
                // scale, address and turnover may stay empty. For example, nama "Toko" with bidang
                // "  " keeps the button disabled.
                val enableButton = !busy.value &&
                    nama.value.isNotBlank() && bidang.value.isNotBlank()
                // Busy is set before the launch, so on the next recomposition the button is
                // disabled while the save runs.
                Button(
                    enabled = enableButton,
                    onClick = {
                        busy.value = true
                        error.value = null
                        scope.launch(
                            block = BusinessSaveCall(
                                onChanged, nama, bidang, skala, alamat, omset, error, busy,
                            ),
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                ) { BusinessSaveLabel(busy)(this) }
            }
        }
    }
}

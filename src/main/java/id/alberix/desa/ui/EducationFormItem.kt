/*
 * Renders a card form for one education entry, with each field bound to a MutableState owned by
 * the caller, so edits survive recomposition and the caller can read or reset them. The level
 * comes from a picker over TINGKAT, while institution, year and degree are typed in. Pressing the
 * button marks the form busy, clears any old error, and launches EducationSaveCall in the given
 * scope with onChanged and the same states.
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

// List item holding the form card for adding an education entry.
internal class EducationFormItem(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val tingkatState: MutableState<String>,
    private val institusiState: MutableState<String>,
    private val tahunState: MutableState<String>,
    private val gelarState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {

    /**
     * Every state's value is read here, so a change to any of them recomposes this card.
     */
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The picker reports the chosen index into TINGKAT
                SelfPicker("Tingkat pendidikan", tingkatState.value, TINGKAT) {
                    // Maps the picker's reported index back to the label string, so the chosen
                    // index must lie within TINGKAT.
                    tingkatState.value = TINGKAT[it]
                }
                // Institution is the only required field: the button stays disabled while it is
                // blank, and input of only spaces counts as blank.
                OutlinedTextField(
                    value = institusiState.value,
                    onValueChange = { institusiState.value = it },
                    label = { Text("Pendidikan / institusi *") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The year is kept as free text, and nothing here checks that it contains only
                // digits.
                OutlinedTextField(
                    value = tahunState.value,
                    onValueChange = { tahunState.value = it },
                    label = { Text("Tahun (opsional)") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                OutlinedTextField(
                    value = gelarState.value,
                    onValueChange = { gelarState.value = it },
                    label = { Text("Gelar (opsional)") }, singleLine = true,
                    modifier = Modifier.fillMaxWidth()
                )
                // The error shows only when it is non-null, and each click clears it, so an old
                // message goes away as soon as a new save starts.
                errorState.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // Busy is set before the launch, so the button is disabled on the next
                // recomposition and a quick second tap cannot start another save.
                Button(
                    onClick = {
                        busyState.value = true
                        errorState.value = null
                        scope.launch(
                            block = EducationSaveCall(
                                onChanged, tingkatState, institusiState,
                                tahunState, gelarState, errorState, busyState
                            )
                        )
                    },
                    enabled = !busyState.value && institusiState.value.isNotBlank(),
                    modifier = Modifier.fillMaxWidth(),
                ) { EducationSaveLabel(busyState)(this) }
            }
        }
    }
}

/*
 * Shows a form for adding a property and sends it to the repository when the user saves. Every
 * value the form shows or edits lives in MutableState objects owned by the caller, so the caller
 * can read, prefill or reset them. Two pickers and three text fields write straight into those
 * states. The save button reads them, builds a string map and calls Repo.addProperty inside the
 * supplied coroutine scope. The busy flag is set before the launch and cleared in finally, which
 * keeps the button disabled while the request runs, and any failure lands in errorState.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * An instance has the type of a composable content lambda over ColumnScope, so it can be passed
 * wherever such a slot is expected.
 */
internal class PropertyFormContent(
    private val scope: CoroutineScope,
    private val onChanged: () -> Unit,
    private val jenisState: MutableState<String>,
    private val hakState: MutableState<String>,
    private val luasTanahState: MutableState<String>,
    private val luasBangunanState: MutableState<String>,
    private val lokasiState: MutableState<String>,
    private val errorState: MutableState<String?>,
    private val busyState: MutableState<Boolean>
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The picker reports an index, which is mapped back to the option string it names in
            // the list.
            SelfPicker("Jenis properti", jenisState.value, JENIS_PROPERTI) { jenisState.value = JENIS_PROPERTI[it] }
            SelfPicker("Status hak", hakState.value, STATUS_HAK) { hakState.value = STATUS_HAK[it] }
            OutlinedTextField(luasTanahState.value, { luasTanahState.value = it },
                label = { Text("Luas tanah (m²)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(luasBangunanState.value, { luasBangunanState.value = it },
                label = { Text("Luas bangunan (m²)") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            OutlinedTextField(lokasiState.value, { lokasiState.value = it },
                label = { Text("Lokasi") }, singleLine = true, modifier = Modifier.fillMaxWidth())
            // The error line shows only while errorState is non-null, and each new save attempt
            // clears it.
            errorState.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            // Saving needs a non-blank land area and no request in flight, so "  " keeps the
            // button disabled while an empty location does not.
            val canSave = !busyState.value && luasTanahState.value.isNotBlank()
            Button(
                onClick = {
                    busyState.value = true
                    errorState.value = null
                    scope.launch {
                        // An ApiException shows its own message, and any other Exception shows a
                        // fixed connection message.
                        try {
                            // Picker values are sent as they are, while both areas and the
                            // location are trimmed and stay strings.
                            val form = mapOf(
                                "jenis_properti" to jenisState.value,
                                "status_hak" to hakState.value,
                                "luas_tanah_m2" to luasTanahState.value.trim(),
                                "luas_bangunan_m2" to luasBangunanState.value.trim(),
                                "lokasi" to lokasiState.value.trim()
                            )
                            Repo.addProperty(form)
                            // This runs only after addProperty returns without throwing.
                            onChanged()
                        } catch (e: ApiException) { errorState.value = e.message }
                        catch (e: Exception) { errorState.value = "Tidak dapat terhubung ke server desa." }
                        finally { busyState.value = false }
                    }
                },
                enabled = canSave,
                modifier = Modifier.fillMaxWidth()
            ) {
                // The label follows busyState, so it switches while the request runs and back once
                // finally clears it.
                Text(if (busyState.value) "Menyimpan…" else "Simpan Aset")
            }
        }
    }
}

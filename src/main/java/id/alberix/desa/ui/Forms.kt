/*
 * Two submission forms built on one pattern: remembered field states, a Loader that fetches the
 * picker options, a LazyColumn of fields, and a submit step that runs the Repo request in a
 * coroutine. Success sets a done flag, and a LaunchedEffect keyed on Unit then calls onDone.
 * Failures put a message into the error state, which is shown as an extra list item.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.LetterTypeDto
import id.alberix.desa.data.Repo
import id.alberix.desa.data.RtUnitDto
import kotlinx.coroutines.launch

/** Ajukan surat: jenis surat, keperluan, keterangan tambahan (opsional). */
@Composable
fun LetterForm(onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Null until a type is picked, and the submit button stays disabled while it is null.
    val type = remember { mutableStateOf<LetterTypeDto?>(null) }
    val keperluan = remember { mutableStateOf("") }
    val keterangan = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // As in DomicileForm: leaving the form runs from an effect, not from the request's coroutine.
    val done = remember { mutableStateOf(false) }
    // done never returns to false, so onDone runs once while this form stays composed.
    if (done.value) LaunchedEffect(Unit) { onDone() }
    // Remembered so that Loader gets the same suspend lambda on every recomposition.
    val load = remember { suspend { Repo.letterTypes() } }
    Loader("letter-types", load) { types ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // The picker reports an index into the label list, which is built from types in the
            // same order, so types[it] is the chosen entry.
            item { PickerFieldKyc("Jenis surat", type.value?.label ?: "", types.map { it.label }) { type.value = types[it] } }
            item {
                OutlinedTextField(keperluan.value, { keperluan.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("Keperluan") }, singleLine = true)
            }
            item {
                OutlinedTextField(keterangan.value, { keterangan.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("Keterangan tambahan (opsional)") }, minLines = 2)
            }
            // The error row is added only while a message is set.
            error.value?.let { item { FormErrorItem(it)(this) } }
            item {
                // busy is set and error cleared before launching. busy and the enabled check block
                // a second submit until finally resets busy.
                Button(
                    onClick = {
                        val t = type.value ?: return@Button
                        busy.value = true; error.value = null
                        scope.launch {
                            try {
                                // Sends the type code with trimmed keperluan and keterangan, so "
                                // Kerja " goes as "Kerja".
                                Repo.createLetter(t.code, keperluan.value.trim(), keterangan.value.trim())
                                // Set only when createLetter returns without throwing.
                                done.value = true
                            } catch (e: ApiException) {
                                // The server's message is shown as it stands, while other failures
                                // get the fixed connection message below.
                                error.value = e.message
                            } catch (e: Exception) {
                                error.value = "Tidak dapat terhubung ke server desa."
                            } finally {
                                busy.value = false
                            }
                        }
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && type.value != null,
                ) { Text(if (busy.value) "Mengirim…" else "Kirim Permohonan") }
            }
        }
    }
}

/** Ajukan pindah domisili ke RT lain di desa; RT tujuan dari Repo.domicileUnits(). */
@Composable
fun DomicileForm(onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val selected = remember { mutableStateOf<RtUnitDto?>(null) }
    val alamat = remember { mutableStateOf("") }
    val tanggal = remember { mutableStateOf("") }
    val alasan = remember { mutableStateOf("") }
    val bukti = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    // As in LetterForm, done stays true once set, so onDone runs a single time.
    val done = remember { mutableStateOf(false) }
    if (done.value) LaunchedEffect(Unit) { onDone() }
    // Remembered so that Loader keeps receiving the same request lambda.
    val load = remember { suspend { Repo.domicileUnits() } }
    Loader("domicile-units", load) { units ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Text("Pengajuan ditelaah perangkat desa sebelum domisili berpindah.", style = MaterialTheme.typography.bodyMedium) }
            // The same index mapping as the letter type picker: the labels come from units in
            // order, so units[it] is the chosen RT.
            item { PickerFieldKyc("RT tujuan", selected.value?.label ?: "", units.map { it.label }) { selected.value = units[it] } }
            item {
                OutlinedTextField(alamat.value, { alamat.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("Alamat baru") }, singleLine = true)
            }
            item {
                OutlinedTextField(tanggal.value, { tanggal.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("Tanggal efektif (YYYY-MM-DD)") }, singleLine = true)
            }
            item {
                OutlinedTextField(alasan.value, { alasan.value = it }, Modifier.fillMaxWidth(),
                    label = { Text("Alasan pindah (min. 10 karakter)") }, minLines = 2)
            }
            // Built from the bukti state and invoked with the current item's scope.
            item { DomicileFormProofField(bukti)(this) }
            error.value?.let { item { FormErrorItem(it)(this) } }
            // The submit button gets every field state plus error, busy and done, which it shares
            // with this form.
            item { DomicileFormSubmitButton(scope, busy, selected, alamat, tanggal, alasan, error, bukti, done)(this) }
        }
    }
}

/**
 * Holds the proof field's label as a single composable lambda value.
 */
internal object DomicileFormLabels {
    val proofLabel: @Composable () -> Unit = { Text("Bukti/keterangan pendukung (opsional)") }
}

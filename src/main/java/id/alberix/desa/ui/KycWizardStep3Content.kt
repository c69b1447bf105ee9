/*
 * Renders step 3 of the KYC wizard as a Compose form. Every field reads and writes a MutableState
 * passed in by the caller, so the entered values live with the caller rather than in this
 * function. Text fields and PickerFieldKyc pickers update those states directly, and a canSubmit
 * flag derived from them enables the button. On click, a payload map is built from the current
 * values and passed through submitPayloadAction to kycSubmit, together with busy, error, phase,
 * onFinished and nextPhase 3. The map holds these fields, the nik, noKk and nama states, the
 * chosen unit's dusun, RT and RW, and region names from home.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.HomeData
import id.alberix.desa.data.RtUnitDto

import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own; scope and the busy, error and phase holders are only forwarded to
 * kycSubmit, and onFinished is passed to it as onSuccess.
 */
@Composable
internal fun ColumnScope.KycWizardStep3Content(
    scope: CoroutineScope,

    onFinished: () -> Unit,

    tempatLahir: MutableState<String>,

    tanggalLahir: MutableState<String>,

    jenisKelamin: MutableState<String>,

    agama: MutableState<String>,

    statusKawin: MutableState<String>,

    hubungan: MutableState<String>,

    unit: MutableState<RtUnitDto?>,

    units: MutableState<List<RtUnitDto>>,

    alamat: MutableState<String>,

    busy: MutableState<Boolean>,

    nik: MutableState<String>,

    noKk: MutableState<String>,

    nama: MutableState<String>,

    home: MutableState<HomeData?>,

    error: MutableState<String?>,

    phase: MutableState<Int>

) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = "Langkah 3 — Lengkapi data diri",
            fontWeight = FontWeight.Bold
        )
        OutlinedTextField(
            value = tempatLahir.value,
            onValueChange = { tempatLahir.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Tempat lahir") },
            singleLine = true
        )
        // canSubmit only checks that this is not blank; the YYYY-MM-DD format is shown as a hint,
        // and the trimmed text is sent as typed.
        OutlinedTextField(
            value = tanggalLahir.value,
            onValueChange = { tanggalLahir.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Tanggal lahir") },
            supportingText = { Text("Format: YYYY-MM-DD") },
            singleLine = true
        )
        // Any stored value other than "L", including one never set, displays as "Perempuan";
        // picking index 0 stores "L", and every other index stores "P".
        PickerFieldKyc(
            label = "Jenis kelamin",
            value = if (jenisKelamin.value == "L") "Laki-laki" else "Perempuan",
            options = listOf("Laki-laki", "Perempuan"),
            onPick = { jenisKelamin.value = if (it == 0) "L" else "P" }
        )
        // The picker stores the label text itself, so the list inside onPick must keep the same
        // order as options, or a pick would store a different religion than the one shown.
        PickerFieldKyc(
            label = "Agama",
            value = agama.value,
            options = listOf(
                "Islam",
                "Kristen",
                "Katolik",
                "Hindu",
                "Buddha",
                "Konghucu",
                "Lainnya"
            ),
            onPick = {
                agama.value = listOf(
                    "Islam",
                    "Kristen",
                    "Katolik",
                    "Hindu",
                    "Buddha",
                    "Konghucu",
                    "Lainnya"
                )[it]
            }
        )
        // Same pattern as above: the index from onPick selects from a copy of the options list, so
        // both lists must match.
        PickerFieldKyc(
            label = "Status perkawinan",
            value = statusKawin.value,
            options = listOf("Belum Kawin", "Kawin", "Cerai Hidup", "Cerai Mati"),
            onPick = {
                statusKawin.value =
                    listOf("Belum Kawin", "Kawin", "Cerai Hidup", "Cerai Mati")[it]
            }
        )
        // Index 2 ("Anak") stores "Anak"; the two lists must stay identical in order and length.
        PickerFieldKyc(
            label = "Hubungan dalam KK",
            value = hubungan.value,
            options = listOf(
                "Kepala Keluarga",
                "Istri",
                "Anak",
                "Orang Tua",
                "Mertua",
                "Famili Lain",
                "Lainnya"
            ),
            onPick = {
                hubungan.value = listOf(
                    "Kepala Keluarga",
                    "Istri",
                    "Anak",
                    "Orang Tua",
                    "Mertua",
                    "Famili Lain",
                    "Lainnya"
                )[it]
            }
        )
        // If units is empty there are no options, unit stays null and the button stays disabled;
        // getOrNull turns an index past the current list into null instead of throwing.
        PickerFieldKyc(
            label = "Wilayah (dusun · RT/RW)",
            value = unit.value?.label ?: "",
            options = units.value.map { it.label },
            onPick = { unit.value = units.value.getOrNull(it) }
        )
        OutlinedTextField(
            value = alamat.value,
            onValueChange = { alamat.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Alamat") },
            minLines = 2
        )
        // The address needs at least 10 characters once trimmed.
        val canSubmit = !busy.value &&
                !tempatLahir.value.isBlank() &&
                !tanggalLahir.value.isBlank() &&
                unit.value != null &&
                alamat.value.trim().length >= 10
        // canSubmit is recomputed on each recomposition from the states above. Example: an address
        // of "  Jl. Mawar 1 " trims to "Jl. Mawar 1", which has length 11 and passes. While busy
        // is true the button is disabled, so it cannot be pressed again until busy clears.
        Button(
            onClick = object : Function0<Unit> {
                // Values are read when clicked, not when composed, so the payload reflects the
                // latest edits.
                override operator fun invoke() {
                    // Nothing is sent until an RT unit has been chosen.
                    val u = unit.value ?: return
                    // Only nama and the step-3 text fields are trimmed; nik and no_kk are sent as
                    // stored. Without home or its villageName, desa becomes "Alberix"; missing
                    // kecamatan, kabupaten, dusun, RT or RW values become empty strings.
                    kycSubmit(
                        scope = scope,
                        busy = busy,
                        error = error,
                        onSuccess = onFinished,
                        phase = phase,
                        action = submitPayloadAction(
                            payload = mapOf(
                                "nik" to nik.value,
                                "no_kk" to noKk.value,
                                "nama" to nama.value.trim(),
                                "tempat_lahir" to tempatLahir.value.trim(),
                                "tanggal_lahir" to tanggalLahir.value.trim(),
                                "jenis_kelamin" to jenisKelamin.value,
                                "agama" to agama.value,
                                "status_perkawinan" to statusKawin.value,
                                "hubungan_keluarga" to hubungan.value,
                                "desa" to (home.value?.villageName ?: "Alberix"),
                                "kecamatan" to (home.value?.village?.kecamatan ?: ""),
                                "kabupaten" to (home.value?.village?.kabupaten ?: ""),
                                "dusun_kampung" to (u.dusun ?: ""),
                                "rt" to (u.rt ?: ""),
                                "rw" to (u.rw ?: ""),
                                "alamat" to alamat.value.trim()
                            )
                        ),
                        nextPhase = 3
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = canSubmit
        ) {
            // The spinner replaces the label while busy is true, and the button is disabled for
            // that time.
            if (busy.value) {
                CircularProgressIndicator(
                    modifier = Modifier.size(18.dp)
                )
            } else {
                Text(text = "Kirim & masuk")
            }
        }
    }
}

/*
 * Renders step 2 of the KYC wizard: NIK, KK-number and name fields, an optional note, and a submit
 * button. All values live in MutableState objects owned by the caller, so edits here recompose the
 * caller and outlive this composable. The button passes busy, error, phase and onFinished to
 * kycWizardSubmit, together with a suspend block that sends the three fields through
 * identitySubmit. The button is enabled only when nothing is busy, both numbers have exactly 16
 * characters and the name is not blank.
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Slot konten [Card] pembungkus wizard KYC. */
@Composable
internal fun ColumnScope.IdentityKycWizardCardContent(
    scope: CoroutineScope,
    onFinished: () -> Unit,
    nik: MutableState<String>,
    noKk: MutableState<String>,
    nama: MutableState<String>,
    checkNote: MutableState<String?>,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    phase: MutableState<Int>,
) {
    Column(
        Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text(
            "Langkah 2 — Periksa data kependudukan",
            fontWeight = FontWeight.Bold
        )
        Text(
            "Masukkan NIK, nomor KK, dan nama persis seperti di KTP/KK. " +
                    "Sistem menentukan jalur Anda: aktivasi (sudah terdata) " +
                    "atau pendaftaran mandiri (belum terdata)."
        )
        OutlinedTextField(
            nik.value,
            {
                // Non-digits are removed before truncation, so a pasted "3201-23..." keeps only
                // its digits and anything past 16 is dropped. That is why the length == 16 check
                // on the button means exactly 16 digits.
                nik.value =
                    it.filter(Char::isDigit).take(16)
            },
            Modifier.fillMaxWidth(),
            label = { Text("NIK (16 digit)") },
            singleLine = true)
        OutlinedTextField(
            noKk.value,
            {
                noKk.value =
                    it.filter(Char::isDigit)
                        .take(16)
            },
            Modifier.fillMaxWidth(),
            label = { Text("Nomor KK (16 digit)") },
            singleLine = true)
        // The name is stored untrimmed while typing and is trimmed only at submit. isNotBlank in
        // the enabled check rejects input that is only whitespace.
        OutlinedTextField(
            nama.value,
            { nama.value = it },
            Modifier.fillMaxWidth(),
            label = { Text("Nama lengkap (sesuai KTP/KK)") },
            singleLine = true)
        // Nothing is drawn while checkNote is null. This composable only reads the note and never
        // sets it.
        checkNote.value?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.bodySmall
            )
        }
        Button(
            {
                // Status sibuk, galat, fase dan penyelesaian diurus oleh kycWizardSubmit.
                kycWizardSubmit(scope, busy, error, onFinished, phase) {
                    // The lambda captures the state objects, so the values are read when the block
                    // runs rather than when the button was composed. The name goes out trimmed,
                    // while the numbers are sent as filtered.
                    identitySubmit(
                        mapOf(
                            "nik" to nik.value,
                            "no_kk" to noKk.value,
                            "nama" to nama.value.trim()
                        )
                    )
                }
            },
            Modifier.fillMaxWidth(),
            enabled = !busy.value &&
                    nik.value.length == 16 &&
                    noKk.value.length == 16 &&
                    nama.value.isNotBlank()
        ) {
            KycDataCheckButtonLabel(busy)(this)
        }
    }
}

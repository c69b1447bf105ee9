/*
 * Renders step 4 of the KYC wizard: a heading, instructions, a preview of the chosen image, a
 * button to pick a file and a button to submit. This code only reads docUriState and docFileState
 * and never writes them, so both are filled from outside, apparently from the docPicker result. On
 * submit, kycWizardSubmit receives the busy, error and phase states, the onFinished callback,
 * nextPhase 4 and a block that calls Repo.identityDocuments with the chosen file.
 */
package id.alberix.desa.ui

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import coil3.compose.AsyncImage

import java.io.File

import id.alberix.desa.data.Repo

import kotlinx.coroutines.CoroutineScope

/**
 * The ColumnScope receiver requires the caller to place this inside column content, such as a Card
 * body.
 */
@Composable
internal fun ColumnScope.KycWizardDocumentCard(
    docPicker: ManagedActivityResultLauncher<String, Uri?>,
    scope: CoroutineScope,
    onFinished: () -> Unit,
    docUriState: MutableState<Uri?>,
    docFileState: MutableState<File?>,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    phaseState: MutableState<Int>,
) {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(
            text = "Langkah 4 — Foto KTP/KK",
            fontWeight = FontWeight.Bold,
        )

        Text(
            text = "Ambil atau pilih foto KTP (dan KK dalam satu foto bila diminta) yang jelas dan terbaca. Berkas tersimpan privat, maksimal 5 MB (JPG/PNG/WebP).",
        )

        // The preview appears only when docUriState holds a Uri. FillWidth scales the image to the
        // full width while keeping its aspect ratio.
        docUriState.value?.also { uri ->
            AsyncImage(
                model = uri,
                contentDescription = "Dokumen identitas",
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.FillWidth,
            )
        }

        OutlinedButton(
            onClick = { docPicker.launch("image/*") },
            modifier = Modifier.fillMaxWidth(),
        ) {
            // The label depends on docFileState, not on docUriState, so it only says "Ganti" once
            // a File is present.
            Text(
                text = if (docFileState.value != null) "Ganti foto dokumen" else "Pilih foto dokumen",
            )
        }

        // The button is enabled only when nothing is busy and a file is set. onClick still reads
        // the state again and checks for null, so a tap can never submit without a file.
        Button(
            onClick = {
                val file = docFileState.value
                if (file != null) {
                    // Uploads the chosen document, then moves the wizard on
                    kycWizardSubmit(
                        scope = scope,
                        busy = busyState,
                        error = errorState,
                        onFinished = onFinished,
                        phase = phaseState,
                        block = { Repo.identityDocuments(file, "physical") },
                        nextPhase = 4
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !busyState.value && docFileState.value != null,
        ) {
            // This label follows the same busyState flag that disables the button, so the upload
            // text appears while taps are blocked.
            Text(
                text = if (busyState.value) {
                    "Mengunggah…"
                } else {
                    "Unggah & Lanjut"
                },
            )
        }
    }
}

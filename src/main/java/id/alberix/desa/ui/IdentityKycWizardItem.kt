/*
 * Wraps the step-2 content in a full-width Card so it can be a lazy list item. Every state and
 * callback is passed through unchanged, so whoever emits this item owns all the wizard state.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope

/** Item daftar wizard KYC: kartu langkah 2 (pemeriksaan data kependudukan). */
@Composable
internal fun LazyItemScope.IdentityKycWizardItem(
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
    Card(Modifier.fillMaxWidth()) {
        // The content is a ColumnScope extension, and Card's content lambda supplies that
        // ColumnScope receiver. That is why the content can be called here directly.
        IdentityKycWizardCardContent(
            scope,
            onFinished,
            nik,
            noKk,
            nama,
            checkNote,
            busy,
            error,
            phase
        )
    }
}

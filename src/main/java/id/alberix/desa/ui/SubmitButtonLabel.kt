/*
 * Picks one of two submit-button texts from the busy flag; reading busyState.value makes the label
 * recompose whenever that flag changes.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
internal fun RowScope.SubmitButtonLabel(
    busyState: MutableState<Boolean>,
) {
    Text(if (busyState.value) "Mengirim pengajuan…" else "Kirim Pengajuan Verifikasi")
}

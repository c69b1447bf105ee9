/*
 * Chooses the proof-photo button's label from whether a proof file is currently held in the shared
 * state.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.io.File

internal class CourierProofButtonLabel(
    private val proofFile: MutableState<File?>,
) {
    @Composable
    operator fun invoke(rowScope: RowScope) {
        // Reading proofFile.value here makes the label recompose when the file is set or cleared;
        // rowScope is unused.
        Text(if (proofFile.value != null) "Foto bukti dipilih \u2713" else "Tambah foto bukti (bila diminta)")
    }
}

/*
 * Provides a button label, drawn in a RowScope, that reads proofFile on each recomposition, so the
 * text switches to the chosen-photo wording once a proof file is set.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import java.io.File

internal class PaymentProofButtonLabel(
    private val proofFile: MutableState<File?>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (proofFile.value != null) "Foto bukti dipilih \u2713" else "Pilih foto bukti transfer")
    }
}

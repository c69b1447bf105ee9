/*
 * Composable button content whose text follows busy.value; reading that state during composition
 * makes the label recompose whenever it changes.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the register button, showing progress while [busy]. */
internal class RegisterButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (busy.value) "Mendaftar…" else "Daftar & Masuk")
    }
}

package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/** Label of the register button, showing progress while [busy]. */
internal class LoginRegisterScreenClosure2x1x1x1x1x7(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        // The label follows busy, so it switches back once the register call's finally clears it.
        val txt = if (busy.value) "Mendaftar…" else "Daftar & Masuk"
        Text(txt)
    }
}

/*
 * Checkout button row content: one text label chosen by the shared busy flag.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class CartCheckoutButtonLabel(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Reading busy.value here makes this label recompose when the flag changes.
        Text(if (busy.value) "Memproses…" else "Buat pesanan")
    }
}

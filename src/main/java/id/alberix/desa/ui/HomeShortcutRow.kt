/*
 * Lays out three shortcut cards side by side as a lazy list item. Each card forwards its stored
 * callback unchanged to ShortcutCard.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class HomeShortcutRow(
    private val onOpenLetters: () -> Unit,
    private val onOpenDomicile: () -> Unit,
    private val onOpenMarket: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            // weight(1f) on all three splits the row width evenly after the two 10dp gaps, so on
            // 340dp each card gets (340 - 20) / 3 ≈ 106.7dp.
            ShortcutCard("✉️", "Surat Saya", Modifier.weight(1f), onOpenLetters)
            ShortcutCard("🏠", "Domisili", Modifier.weight(1f), onOpenDomicile)
            ShortcutCard("🛒", "Pasar", Modifier.weight(1f), onOpenMarket)
        }
    }
}

package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the contact save button, switching while a save is in progress.
internal class ContactSaveLabel internal constructor(
    private val busy: MutableState<Boolean>,
) : @Composable (RowScope) -> Unit {
    /**
     * Same pattern as BusinessSaveLabel with a different idle text. The ellipsis is the single
     * character U+2026.
     */
    @Composable
    override fun invoke(rowScope: RowScope) {
        // Only busy is read here, so the label switches back as soon as the save finishes,
        // whatever its result.
        Text(if (busy.value) "Menyimpan\u2026" else "Simpan Perubahan")
    }
}

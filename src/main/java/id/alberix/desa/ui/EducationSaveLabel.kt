/*
 * Button content that reads busy, so it recomposes to show the saving text while an education save
 * runs.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the education save button.
internal class EducationSaveLabel(private val busy: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(rowScope: RowScope) {
        Text(if (busy.value) "Menyimpan\u2026" else "Simpan Pendidikan")
    }
}

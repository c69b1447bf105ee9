package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Label of the KYC wizard's save button; shows progress text while saving.
internal class KycDataCheckButtonLabel(private val busy: MutableState<Boolean>) : @Composable (RowScope) -> Unit {
  /**
   * The RowScope receiver is unused.
   */
  @Composable
  override fun invoke(rowScope: RowScope) {
    // Reading busy.value here subscribes this label to recomposition, so the text switches as soon
    // as the flag changes.
    Text(if (busy.value) "Menyimpan…" else "Simpan & Lanjut")
  }
}

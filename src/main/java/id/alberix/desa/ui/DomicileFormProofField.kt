/*
 * Renders, as one lazy-list item, a full-width text field of at least two lines that shows and
 * edits the shared proof text; each accepted edit is written straight into the state the caller
 * passed in.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedTextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

/**
 * Keeps no text of its own, so the value outlives this item only while the caller keeps the bukti
 * state.
 */
internal class DomicileFormProofField(
    private val bukti: MutableState<String>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        OutlinedTextField(bukti.value, { it: String ->
                // Input longer than 2000 characters is ignored
                if (it.length <= 2000) bukti.value = it
            }
            , Modifier.fillMaxWidth()
            , label = DomicileFormLabels
            .proofLabel
            , minLines = 2
        )
    }
}

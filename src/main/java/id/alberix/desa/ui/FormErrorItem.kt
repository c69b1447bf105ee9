/*
 * Shows a form error message as a lazy-list item, using the theme's error colour and body text
 * style.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class FormErrorItem(
    private val message: String
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        // The message is shown as given, with no trimming or fallback for empty text.
        Text(message, color =
            MaterialTheme.colorScheme.error
            , style =
            MaterialTheme.typography.bodyMedium)
    }
}

package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * States are star-projected and never read here, only passed on. invoke returns whatever
 * dismissIdentityReviewError returns.
 */
class IdentityReviewErrorDismissClick(
    val scope: CoroutineScope,
    val kind: String,
    val id: Long,
    val busy: MutableState<*>,
    val role: MutableState<*>,
    val notice: MutableState<*>,
    val error: MutableState<*>
) : () -> Any? {
    /**
     * Captures the scope, target kind and id, and the busy, role, notice and error states, then
     * forwards them unchanged to dismissIdentityReviewError.
     */
    override fun invoke(): Any? = dismissIdentityReviewError(scope, kind, id, busy, role, notice, error)
}

package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Same shape as IdentityReviewErrorDismissClick; only the forwarded function differs.
 */
class IdentityReviewNoticeDismissClick(
    val scope: CoroutineScope,
    val kind: String,
    val id: Long,
    val busy: MutableState<*>,
    val role: MutableState<*>,
    val notice: MutableState<*>,
    val error: MutableState<*>
) : () -> Any? {
    /**
     * Carries the same seven captured values as IdentityReviewErrorDismissClick but forwards them
     * to dismissIdentityReviewNotice.
     */
    override fun invoke(): Any? = dismissIdentityReviewNotice(scope, kind, id, busy, role, notice, error)
}

package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Stores star-projected states only to pass them on. The result of launchIdentityReviewSubmit is
 * returned as Any?.
 */
class IdentityReviewSubmitClick(
    val scope: CoroutineScope,
    val kind: String,
    val id: Long,
    val busy: MutableState<*>,
    val role: MutableState<*>,
    val myOpenRoles: Set<String>,
    val decision: MutableState<*>,
    val docsChecked: MutableState<*>,
    val faceChecked: MutableState<*>,
    val note: MutableState<*>,
    val notice: MutableState<*>,
    val reload: MutableState<*>,
    val error: MutableState<*>
) : () -> Any? {
    /**
     * Argument order must match launchIdentityReviewSubmit's parameter list; myOpenRoles is a plain
     * Set snapshot taken when this object was built, not live state.
     */
    override fun invoke(): Any? = launchIdentityReviewSubmit(
        scope, kind, id, busy, role, myOpenRoles, decision, docsChecked,
        faceChecked, note, notice, reload, error
    )
}

package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OfficialsLambda13(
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
     * forwards them unchanged to officialsLambda13.
     */
    override fun invoke(): Any? = officialsLambda13(scope, kind, id, busy, role, notice, error)
}

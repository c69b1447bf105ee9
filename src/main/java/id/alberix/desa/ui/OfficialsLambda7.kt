package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

class OfficialsLambda7(
    val scope: CoroutineScope,
    val kind: String,
    val id: Long,
    val busy: MutableState<*>,
    val role: MutableState<*>,
    val notice: MutableState<*>,
    val error: MutableState<*>
) : () -> Any? {
    /**
     * Carries the same seven captured values as OfficialsLambda13 but forwards them to
     * officialsLambda7.
     */
    override fun invoke(): Any? = officialsLambda7(scope, kind, id, busy, role, notice, error)
}

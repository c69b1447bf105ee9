package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.OrderSummary
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler for one task card that accepts the task. It holds the card's task and screen state
 * so the same handler can be passed around.
 */
internal class CourierAcceptTaskClick(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : () -> Unit {
    /**
     * The task is fixed at construction, so this handler always accepts that same task. busy,
     * message and reload are shared with the other card actions.
     */
    override fun invoke() {
        // The accept call is its own class, CourierAcceptTaskCall; the other actions here pass an
        // inline lambda to launchAction.
        scope.launchAction(busy, message, reload, CourierAcceptTaskCall(task), "Tugas diterima.")
    }
}

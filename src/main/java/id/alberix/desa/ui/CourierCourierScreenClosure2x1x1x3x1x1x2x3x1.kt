package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/**
 * Pickup handler for one task. It shares the busy, message and reload state with the other card
 * actions.
 */
internal class CourierCourierScreenClosure2x1x1x3x1x1x2x3x1(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val message: androidx.compose.runtime.MutableState<String?>,
    private val reload: androidx.compose.runtime.MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Only the task id is sent; the success text is passed to courierAct together with the
        // call.
        scope.courierAct(busy, message, reload, { Repo.courierPickup(task.id) }, "Penjemputan tercatat.")
    }
}

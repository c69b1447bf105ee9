package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary
import kotlinx.coroutines.CoroutineScope

/**
 * Click handler for one task card that accepts the task. It holds the card's task and screen state
 * so the same handler can be passed around.
 */
internal class CourierCourierScreenClosure2x1x1x3x1x1x2x1x1(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val message: androidx.compose.runtime.MutableState<String?>,
    private val reload: androidx.compose.runtime.MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The accept call is its own closure class; the other actions here pass an inline lambda
        // to courierAct.
        scope.courierAct(busy, message, reload, CourierCourierScreenClosure2x1x1x3x1x1x2x1x1x1(task), "Tugas diterima.")
    }
}

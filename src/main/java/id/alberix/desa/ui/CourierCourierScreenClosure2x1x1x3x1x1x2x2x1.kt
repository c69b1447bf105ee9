package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/**
 * Reject handler. Unlike accept, the call is written inline as a lambda here.
 */
internal class CourierCourierScreenClosure2x1x1x3x1x1x2x2x1(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val message: androidx.compose.runtime.MutableState<String?>,
    private val reload: androidx.compose.runtime.MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Rejection goes through courierRespond with the literal "reject" for this task's id.
        scope.courierAct(busy, message, reload, { Repo.courierRespond(task.id, "reject") }, "Tugas ditolak dan diteruskan.")
    }
}

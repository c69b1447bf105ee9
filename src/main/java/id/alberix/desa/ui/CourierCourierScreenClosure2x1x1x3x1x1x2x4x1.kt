package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/**
 * Release handler for one task, built the same way as pickup but calling courierRelease.
 */
internal class CourierCourierScreenClosure2x1x1x3x1x1x2x4x1(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: androidx.compose.runtime.MutableState<Boolean>,
    private val message: androidx.compose.runtime.MutableState<String?>,
    private val reload: androidx.compose.runtime.MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Uses the same busy, message and reload state as the other actions for this task.
        scope.courierAct(busy, message, reload, { Repo.courierRelease(task.id) }, "Tugas dilepas.")
    }
}

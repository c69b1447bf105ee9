package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo

/**
 * Accept action for one task, sending its id with the fixed response "accept".
 */
internal class CourierCourierScreenClosure2x1x1x3x1x1x2x1x1x1(
    private val task: OrderSummary,
) : suspend () -> Unit {
    override suspend fun invoke() {
        Repo.courierRespond(task.id, "accept")
    }
}

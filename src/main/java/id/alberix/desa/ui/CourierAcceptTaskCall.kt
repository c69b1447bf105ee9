/*
 * Wraps a courier's acceptance of one task as a suspendable, argument-less action.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo

internal class CourierAcceptTaskCall(
    private val task: OrderSummary,
) : suspend () -> Unit {
    override suspend fun invoke() {
        Repo.courierRespond(task.id, "accept")
    }
}

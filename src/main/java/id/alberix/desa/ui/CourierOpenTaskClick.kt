/*
 * Click handler that passes only its task's id to the onOpenOrder callback when invoked.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary

internal class CourierOpenTaskClick(
    private val onOpenOrder: (Long) -> Unit,
    private val task: OrderSummary,
) : () -> Unit {
    override fun invoke() {
        onOpenOrder(task.id)
    }
}

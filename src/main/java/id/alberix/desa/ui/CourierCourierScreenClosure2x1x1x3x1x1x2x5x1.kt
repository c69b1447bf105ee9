package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary

internal class CourierCourierScreenClosure2x1x1x3x1x1x2x5x1(
    private val task: OrderSummary,
    private val deliverFor: androidx.compose.runtime.MutableState<OrderSummary?>,
) : () -> Unit {
    /**
     * Makes no repository call. It only records which task to deliver.
     */
    override fun invoke() {
        // Whatever reads deliverFor reacts to this non-null task.
        deliverFor.value = task
    }
}

/*
 * Click handler that stores its captured task in the shared deliverFor state when invoked.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.OrderSummary

internal class CourierDeliverTaskClick(
    private val task: OrderSummary,
    private val deliverFor: MutableState<OrderSummary?>,
) : () -> Unit {
    override fun invoke() {
        deliverFor.value = task
    }
}

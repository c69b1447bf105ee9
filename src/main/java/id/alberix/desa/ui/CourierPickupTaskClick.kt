package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/**
 * Pickup handler for one task. It shares the busy, message and reload state with the other card
 * actions.
 */
internal class CourierPickupTaskClick(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : () -> Unit {
    /**
     * Unlike accept, the call is an inline suspend lambda that captures task. A new one is built
     * on each click.
     */
    override fun invoke() {
        // Only the task id is sent; the success text is passed to launchAction together with the
        // call.
        scope.launchAction(busy, message, reload, { Repo.courierPickup(task.id) }, "Penjemputan tercatat.")
    }
}

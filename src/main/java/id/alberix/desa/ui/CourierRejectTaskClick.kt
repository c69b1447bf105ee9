/*
 * Click handler that launches a reject response for its task in the given scope.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

internal class CourierRejectTaskClick(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Sends the task id and "reject" to courierRespond; the shared states and the success text
        // are handed to launchAction.
        scope.launchAction(busy, message, reload, { Repo.courierRespond(task.id, "reject") }, "Tugas ditolak dan diteruskan.")
    }
}

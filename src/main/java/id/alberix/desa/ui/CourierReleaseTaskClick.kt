/*
 * Click handler that launches a release call for its task in the given scope.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

internal class CourierReleaseTaskClick(
    private val task: OrderSummary,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // The call is passed as a lambda rather than made here, and only the task id reaches
        // courierRelease.
        scope.launchAction(busy, message, reload, { Repo.courierRelease(task.id) }, "Tugas dilepas.")
    }
}

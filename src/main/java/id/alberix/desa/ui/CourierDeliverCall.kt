package id.alberix.desa.ui

import androidx.compose.runtime.MutableState

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo

import java.io.File

/**
 * task and cash are fixed at construction. Only the code and proof states are read when the call
 * runs.
 */
internal class CourierDeliverCall(
    private val task: OrderSummary,
    private val cash: Long?,
    private val deliverCode: MutableState<String>,
    private val proofFile: MutableState<File?>,
) {
    /**
     * The fourth argument is always an empty string, and the proof file may be null.
     */
    public suspend operator fun invoke() {
        // Sends the code and proof photo as they are when this runs, not when this object was
        // built; the cash amount may be null.
        Repo.courierDeliver(task.id, deliverCode.value, cash, "", proofFile.value)
    }
}

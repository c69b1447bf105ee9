package id.alberix.desa.ui

import androidx.compose.runtime.MutableState

import id.alberix.desa.data.OrderSummary
import id.alberix.desa.data.Repo

import java.io.File

internal class CourierCourierScreenClosure4x1x1x1(
    private val task: OrderSummary,
    private val cash: Long?,
    private val deliverCodeDelegate: MutableState<String>,
    private val proofFileDelegate: MutableState<File?>,
) {
    public suspend operator fun invoke() {
        // Sends the code and proof photo as they are when this runs, not when the closure was
        // built; the cash amount may be null.
        Repo.courierDeliver(task.id, deliverCodeDelegate.value, cash, "", proofFileDelegate.value)
    }
}

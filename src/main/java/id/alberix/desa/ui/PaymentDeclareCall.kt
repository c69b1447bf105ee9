package id.alberix.desa.ui

import androidx.compose.runtime.MutableState

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.Repo

import java.io.File

// Buyer reports a transfer payment with the note and proof photo as they are when this runs.
internal class PaymentDeclareCall(
    private val order: OrderDetail,
    private val amount: Long,
    private val declareNote: MutableState<String>,
    private val proofFile: MutableState<File?>,
) : suspend () -> Unit {
    /**
     * The amount was fixed when the call was built. The note and proof are read only now, so
     * changes made before this runs reach the request.
     */
    override suspend fun invoke() {
        Repo.paymentDeclare(order.id, amount, declareNote.value, proofFile.value)
    }
}

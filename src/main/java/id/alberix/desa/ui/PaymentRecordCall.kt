package id.alberix.desa.ui

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.Repo

/** Records a cash payment of [amount] for the order. */
internal class PaymentRecordCall(
    private val detail: OrderDetail,
    private val amount: Long,
) : suspend () -> Unit {
    /**
     * Always records the method as "tunai" with a fixed note; only the order id and amount vary
     * per call.
     */
    override suspend fun invoke() {
        // The amount goes through as given. This call does not check for zero or negative values.
        Repo.paymentRecord(detail.id, amount, "tunai", "Dicatat dari aplikasi")
    }
}

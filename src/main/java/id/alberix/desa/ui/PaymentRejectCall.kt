/*
 * When invoked, sends a "reject" decision with a fixed note for this order's current declaration;
 * paymentDeclaration must be non-null, or the !! throws.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.Repo

// Seller rejects the buyer's payment declaration.
internal class PaymentRejectCall(
    private val order: OrderDetail,
) : suspend () -> Unit {

    override suspend fun invoke() {
        Repo.paymentConfirm(
            orderId = order.id,
            declarationId = order.paymentDeclaration!!.id,
            decision = "reject",
            note = "Bukti belum sesuai",
        )
    }
}

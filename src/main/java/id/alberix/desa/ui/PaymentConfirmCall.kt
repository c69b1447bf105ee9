/*
 * When invoked, sends a "confirm" decision with an empty note for this order's current payment
 * declaration through Repo.paymentConfirm.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.OrderDetail
import id.alberix.desa.data.Repo

// Seller accepts the buyer's payment declaration.
internal class PaymentConfirmCall(
    private val order: OrderDetail,
) : suspend () -> Unit {

    override suspend fun invoke() {
        // The order must already have a paymentDeclaration, or the !! throws NullPointerException.
        Repo.paymentConfirm(
            orderId = order.id,
            declarationId = order.paymentDeclaration!!.id,
            decision = "confirm",
            note = "",
        )
    }
}

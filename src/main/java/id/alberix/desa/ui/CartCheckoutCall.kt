/*
 * Performs checkout as a suspend lambda: it sends the delivery method, address, payment choice and
 * note to Repo.checkout, then closes the checkout view and reports how many orders came back.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

internal class CartCheckoutCall(
    private val onCheckoutDone: (Int) -> Unit,
    private val needsLogin: () -> Unit,
    private val deliveryMethod: MutableState<String>,
    private val address: MutableState<String>,
    private val paymentChoice: MutableState<String>,
    private val note: MutableState<String>,
    private val showCheckout: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            val orders = Repo.checkout(
                deliveryMethod.value,
                address.value,
                paymentChoice.value,
                note.value,
            )
            showCheckout.value = false
            onCheckoutDone(orders.size)
        } catch (e: ApiException) {
            // Status 401 goes to the login callback instead of showing an error; other API
            // failures show the exception message.
            if (e.code == 401) needsLogin() else error.value = e.message
        } catch (e: Exception) {
            error.value = "Tidak dapat terhubung ke server"
        } finally {
            // Runs on every exit, so busy is cleared whether the call succeeded or failed.
            busy.value = false
        }
    }
}

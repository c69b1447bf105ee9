/*
 * Click handler that launches a coroutine asking Repo for one less of this cart line, and bumps
 * the shared reload counter only if that request succeeded.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.CartItemDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CartDecreaseClick(
    private val scope: CoroutineScope,
    private val item: CartItemDto,
    private val reload: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            try {
                // Quantity 3 requests 2, and 1 requests 0; no floor is checked here.
                Repo.cartUpdate(item.id, item.quantity - 1)
            } catch (e: Exception) {
                return@launch
            }
            // bump the reload counter so the cart is fetched again
            try {
                reload.value++
            } catch (e: Exception) {
            }
        }
    }
}

/*
 * Click handler mirroring the decrease one: its coroutine asks Repo for one more of this cart
 * line, and bumps the reload counter only after the request returns without throwing.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.CartItemDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CartIncreaseClick(
    private val scope: CoroutineScope,
    private val item: CartItemDto,
    private val reload: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // Quantity 3 requests 4.
            try { Repo.cartUpdate(item.id, item.quantity + 1) } catch (e: Exception) { return@launch }
            // bump the reload counter so the cart is fetched again
            try {
                reload.value++
            } catch (e: Exception) { }
        }
    }
}

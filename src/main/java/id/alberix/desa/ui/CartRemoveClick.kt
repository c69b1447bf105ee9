/*
 * Click handler whose coroutine asks Repo to remove this cart line by its id, then bumps the
 * shared reload counter.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.CartItemDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class CartRemoveClick(
    private val scope: CoroutineScope,
    private val item: CartItemDto,
    private val reload: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            // A failed removal returns early, so the counter is not bumped.
            try { Repo.cartRemove(item.id) } catch (e: Exception) { return@launch }
            // bump the reload counter so the cart is fetched again
            try {
                reload.value++
            } catch (e: Exception) { }
        }
    }
}

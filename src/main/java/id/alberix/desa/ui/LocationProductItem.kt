/*
 * Renders one product row of a lazy list by index, passing login and message callbacks into
 * ProductRow.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import id.alberix.desa.data.ProductDto

public class LocationProductItem(
    private val items: List<ProductDto>,
    private val needsLogin: () -> Unit,
    private val message: MutableState<String?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int,
    ) {
        val product = items[index]
        // remember keeps the same callback instance across recompositions; the callback stores the
        // message in shared state.
        ProductRow(product, needsLogin, remember { { msg: String -> message.value = msg } })
    }
}

/*
 * Maps a list index to the key of the order at that index.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary

class QueuedOrderKey(
    private val key: (OrderSummary) -> Any,
    private val items: List<OrderSummary>,
):Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}

/*
 * Turns a per-order content-type function into one keyed by list index.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.OrderSummary

class QueuedOrderContentType(
    private val contentType: (OrderSummary) -> Any?,
    private val items: List<OrderSummary>,
):Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

package id.alberix.desa.ui

import id.alberix.desa.data.ProductDto

// Maps a list index to the key of the item at that position.
public class LocationProductKey(
    private val key: (ProductDto) -> Any,
    private val items: List<ProductDto>,
) : (Int) -> Any {
    /**
     * Throws if the index is outside the items list.
     */
    override fun invoke(index: Int): Any = key(items[index])
}

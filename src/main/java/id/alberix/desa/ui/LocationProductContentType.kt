package id.alberix.desa.ui

import id.alberix.desa.data.ProductDto

// Maps a list index to the content type of the item at that position.
public class LocationProductContentType(
    private val contentType: (ProductDto) -> Any?,
    private val items: List<ProductDto>,
) : (Int) -> Any? {
    /**
     * Same index rule as the key lookup: the index must be within the list.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}

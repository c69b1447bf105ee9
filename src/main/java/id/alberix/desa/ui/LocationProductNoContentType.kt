package id.alberix.desa.ui

// Default content type for list items: none.
public object LocationProductNoContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}

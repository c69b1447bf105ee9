package id.alberix.desa.ui

// Default content type for list items: none.
public object MarketLocationScreenInvokeLambdaLambdaInlinedItemsDefaultClosure2x3x2x1 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(p1: Any?): Nothing? = null
}

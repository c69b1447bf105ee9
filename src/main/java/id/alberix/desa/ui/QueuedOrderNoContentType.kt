/*
 * Content-type function that returns null for every argument it gets.
 */
package id.alberix.desa.ui

object QueuedOrderNoContentType:Function1<Any?, Nothing?> {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}

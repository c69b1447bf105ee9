package id.alberix.desa.data

import kotlinx.coroutines.CoroutineScope

/** Runs the plain [block] from within the coroutine scope it is handed. */
internal class IoBlock(
    private val block: () -> Any?,
) : suspend (CoroutineScope) -> Any? {
    /**
     * The scope is ignored; the block runs synchronously on whatever dispatcher invokes this.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = block()
}

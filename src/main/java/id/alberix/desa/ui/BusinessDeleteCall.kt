/*
 * Runs as a coroutine block that removes the business by its id through Repo and then calls
 * onChanged.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.BusinessSelfDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Deletes [biz] and then reports the change; failures are ignored. */
internal class BusinessDeleteCall(
    private val biz: BusinessSelfDto,
    private val onChanged: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            Repo.deleteBusiness(biz.id)
        } catch (e: Exception) {
            // A failed delete returns here, so onChanged is called only after a successful delete.
            return
        }
        try {
            onChanged()
        } catch (e: Exception) {
            // ignored
        }
    }
}

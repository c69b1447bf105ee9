package id.alberix.desa.ui

import id.alberix.desa.data.EducationDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Deletes an education entry and notifies the caller only if the delete succeeded; errors are swallowed.
internal class EducationDeleteCall(
    private val edu: EducationDto,
    private val onChanged: () -> Unit,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(coroutineScope: CoroutineScope) {
        try {
            // Only edu.id is sent; no other field of the entry is used.
            Repo.deleteEducation(edu.id)
        }
        catch (e: Exception) {
            // A failed delete returns early, so onChanged never runs and the list is not
            // refreshed.
            return
        }
        // Errors thrown by onChanged are also swallowed, so they never reach the launching scope.
        try {
            onChanged()
        }
        catch (e: Exception) {
        }
    }
}

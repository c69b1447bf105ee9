/*
 * Sends the education form to Repo.addEducation. On success it calls onChanged, an ApiException
 * shows its own message, and any other exception shows a fixed connection message.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Saves the education form through Repo.addEducation and reports the outcome through the given states.
internal class EducationSaveCall(
    private val onChanged: () -> Unit,
    private val tingkat: MutableState<String>,
    private val institusi: MutableState<String>,
    private val tahun: MutableState<String>,
    private val gelar: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * busy is cleared in finally whichever way the call ends.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // tingkat is sent untrimmed, and the other fields are trimmed.
            Repo.addEducation(mapOf("tingkat" to tingkat.value, "institusi" to institusi.value.trim(), "tahun" to tahun.value.trim(), "gelar" to gelar.value.trim()))
            onChanged()
        } catch (e: ApiException) { error.value = e.message }
        catch (e: Exception) { error.value = "Tidak dapat terhubung ke server desa." }
        finally { busy.value = false }
    }
}

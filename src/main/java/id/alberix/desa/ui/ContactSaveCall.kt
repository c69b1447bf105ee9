/*
 * Saves the trimmed phone, education and occupation through Repo.updateContact as a suspend lambda
 * run in a coroutine. On success it sets saved to true and then calls onSaved. Failures go to
 * error. busy is always reset to false at the end and is never set to true here.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState

import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo

import kotlinx.coroutines.CoroutineScope

// Sends the edited contact fields to the server and reports the outcome through the given states.
internal class ContactSaveCall internal constructor(
    private val onSaved: () -> Unit,
    private val phone: MutableState<String>,
    private val pendidikan: MutableState<String>,
    private val pekerjaan: MutableState<String>,
    private val saved: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            Repo.updateContact(
                phone.value.trim(),
                pendidikan.value.trim(),
                pekerjaan.value.trim(),
            )
            // saved is set before onSaved runs, so the callback already sees it as true.
            saved.value = true
            onSaved()
        } catch (e: ApiException) {
            // The ApiException message goes straight to error, and a null message clears it.
            error.value = e.message
        } catch (e: Exception) {
            // Any other exception shows a fixed connection message instead.
            error.value = "Tidak dapat terhubung ke server desa."
        } finally {
            // Runs after success and after both kinds of failure.
            busy.value = false
        }
    }
}

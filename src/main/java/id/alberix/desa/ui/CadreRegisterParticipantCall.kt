/*
 * Registers a participant at a post as a suspending block that reads and writes Compose state
 * holders supplied by the caller. The busy flag is raised for the length of the Repo call. Success
 * sets a notice, closes the dialog, clears the NIK and bumps the reload counter; failure only
 * records the error text and closes the dialog.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Registers a participant at the post, then closes the register dialog and triggers a reload. */
internal class CadreRegisterParticipantCall(
    private val postId: Long,
    private val busy: MutableState<Boolean>,
    private val nik: MutableState<String>,
    private val category: MutableState<String>,
    private val notice: MutableState<String>,
    private val registerOpen: MutableState<Boolean>,
    private val reload: MutableState<Int>,
    private val error: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Only success clears the NIK and increments reload (for example 3 becomes 4), giving
        // readers of that counter a change to react to; a failure keeps the typed NIK.
        busy.value = true; try { Repo.cadreRegisterParticipant(postId, nik.value, category.value); notice.value = "Peserta terdaftar."; registerOpen.value = false; nik.value = ""; reload.value++ } catch (e: Exception) { error.value = e.errText(); registerOpen.value = false }
        busy.value = false
    }
}

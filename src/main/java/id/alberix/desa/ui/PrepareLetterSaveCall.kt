/*
 * Sends a prepared letter for one request and division through Repo, with busy raised around the
 * call. Subject and body are trimmed and the signature is passed as typed. onDone runs only on
 * success, and a failure writes its text to error.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.LetterDivisionDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Prepares the letter for the given request and division, then runs [onDone]; failures go to [error]. */
internal class PrepareLetterSaveCall(
    private val requestId: Long,
    private val div: LetterDivisionDto,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val subject: MutableState<String>,
    private val body: MutableState<String>,
    private val signature: MutableState<String>,
    private val error: MutableState<String>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Error is not cleared before the attempt, so an earlier message stays after a later
        // success.
        busy.value = true; try { Repo.prepareLetter(requestId, div.id, subject.value.trim(), body.value.trim(), signature.value); onDone() } catch (e: Exception) { error.value = e.errText() }; busy.value = false
    }
}

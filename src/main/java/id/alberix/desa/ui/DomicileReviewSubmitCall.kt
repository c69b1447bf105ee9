/*
 * Submits a domicile decision for the queue item through Repo while busy is set. Success shows a
 * notice, closes the open item, clears the note and bumps reload so the queue is fetched again.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.DomicileQueueItem
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Mengirim keputusan domisili, lalu reset form &
// muat ulang daftar antrean.
internal class DomicileReviewSubmitCall(
    private val item: DomicileQueueItem,
    private val busy: MutableState<Boolean>,
    private val decision: MutableState<String>,
    private val note: MutableState<String>,
    private val notice: MutableState<String>,
    private val openId: MutableState<Long?>,
    private val reload: MutableState<Int>,
    private val error: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        try {
            // The decision is sent as it is, and only the note is trimmed.
            Repo.domicileReview(item.id, decision.value,
                note.value.trim())
            notice.value = "Keputusan tersimpan."
            openId.value = null
            note.value = ""
            reload.value += 1
        } catch (e: Exception) {
            // The form keeps its values on failure, so the reviewer can send it again.
            error.value = errText(e)
        }
        busy.value = false
    }
}

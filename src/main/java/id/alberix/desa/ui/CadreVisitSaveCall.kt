/*
 * Builds a visit payload from the form map plus two checkbox flags and an optional correction id,
 * sends it through Repo, and calls onDone only if that call returns without throwing. Busy is
 * raised and the previous error cleared before the attempt, and busy is lowered after it.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Composes the visit payload from the form map [fields], records it via Repo, then runs [onDone]. */
internal class CadreVisitSaveCall(
    private val fields: SnapshotStateMap<String, String>,
    private val correctVisitId: Long?,
    private val postId: Long,
    private val participantId: Long,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val vitaminA: MutableState<Boolean>,
    private val pmt: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true; error.value = null
        try {
            // Works on a copy, so the added keys never enter the shared snapshot map the form is
            // bound to.
            val payload = fields.toMutableMap()
            // Flags are added only when set; an unset box leaves the key out rather than sending a
            // zero.
            if (vitaminA.value) payload["vitamin_a"] = "1"
            if (pmt.value) payload["pmt"] = "1"
            // Example: fields {weight=9.5}, vitaminA on, pmt off, id 12 gives {weight=9.5,
            // vitamin_a=1, correct_visit_id=12}.
            if (correctVisitId != null) payload["correct_visit_id"] = correctVisitId.toString()
            Repo.cadreRecordVisit(postId, participantId, payload); onDone()
        } catch (e: Exception) { error.value = e.errText() }
        busy.value = false
    }
}

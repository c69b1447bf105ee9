package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.NonpermanentItem
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Simpan keputusan peninjauan, lalu tutup item dan muat ulang daftar.
internal class NonpermanentReviewSubmitCall(
	private val item: NonpermanentItem,
	private val busy: MutableState<Boolean>,
	private val decision: MutableState<String>,
	private val note: MutableState<String>,
	private val notice: MutableState<String?>,
	private val openId: MutableState<Long?>,
	private val reload: MutableState<Int>,
	private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		setNonpermanentBusy(busy, true)
		try {
			// Only the note is trimmed; the decision is sent as stored.
			Repo.nonpermanentReview(item.id, getNonpermanentDecision(decision), getNonpermanentNote(note).trim())
			setNonpermanentNotice(notice, "Keputusan tersimpan.")
			// Clearing openId closes the item after it has been saved successfully.
			setNonpermanentOpenId(openId, null)
			setNonpermanentNote(note, "")
			// The counter's value has no meaning; incrementing it only signals that the list
			// should reload.
			setNonpermanentReload(reload, getNonpermanentReload(reload) + 1)
		} catch (e: Exception) {
			// On failure the item stays open and the note is kept, so the reviewer can retry.
			setNonpermanentError(error, errText(e))
		}
		setNonpermanentBusy(busy, false)
	}
}

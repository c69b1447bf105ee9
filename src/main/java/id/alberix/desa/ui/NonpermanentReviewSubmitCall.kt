/*
 * Saves a review decision for one item. On success, it posts a notice, closes the open item,
 * clears the note and bumps reload. Any failure goes to error.
 */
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
		busy.value = true
		try {
			// The note is trimmed, so a note of only spaces is sent empty.
			Repo.nonpermanentReview(item.id, decision.value, note.value.trim())
			notice.value = "Keputusan tersimpan."
			openId.value = null
			note.value = ""
			reload.value++
		} catch (e: Exception) {
			// On failure, openId and note keep their values, so the item stays open with its text.
			error.value = errText(e)
		}
		busy.value = false
	}
}

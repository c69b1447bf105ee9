package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.Repo

// Tolak surat dengan catatan penolakan yang diisi.
internal class LetterRejectCall(
	private val id: Long,
	private val rejectNote: MutableState<String>,
) : suspend () -> Unit {
	/**
	 * The last flag is false here; approval passes the wet-signature checkbox instead.
	 */
	override suspend fun invoke() {
		// The note is sent exactly as typed, without trimming.
		Repo.letterApproval(id, "reject", rejectNote.value, false)
	}
}

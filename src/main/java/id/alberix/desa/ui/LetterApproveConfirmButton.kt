/*
 * A composable button object that, when tapped, closes the pending confirmation and runs the
 * approval request for letter id through runLetterDetail, which is given the shared busy, error,
 * notice and detail states.
 */
package id.alberix.desa.ui

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import id.alberix.desa.data.LetterDetailDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Tombol konfirmasi: tutup dialog lalu kirim keputusan persetujuan surat ke backend.
internal class LetterApproveConfirmButton(
	private val scope: CoroutineScope,
	private val id: Long,
	private val action: String,
	private val confirmAction: MutableState<String?>,
	private val wetChecked: MutableState<Boolean>,
	private val busy: MutableState<Boolean>,
	private val error: MutableState<String?>,
	private val notice: MutableState<String?>,
	private val detail: MutableState<LetterDetailDto?>,
) : @Composable () -> Unit {
	@Composable
	override fun invoke() {
		// The click lambda is remembered per scope, id and action, and it holds the MutableState
		// objects themselves, so each click reads their current values.
		TextButton(
			onClick = remember(scope, id, action) {
				{
					confirmAction.value = null
					runLetterDetail(scope, busy, error, notice, id, detail) {
						// No note is sent for approval, and wetChecked is read only when the
						// request runs.
						Repo.letterApproval(id, action, null, wetChecked.value)
					}
				}
			},
		) { Text("Ya, lanjut") }
	}
}

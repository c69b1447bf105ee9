/*
 * Assigns a letter's signer, reading capacity and reference state when invoked.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.Repo

// Tetapkan penanda tangan surat beserta jabatan dan rujukannya.
internal class LetterSignerAssignCall(
	private val id: Long,
	private val uid: Long?,
	private val signerCapacity: MutableState<String>,
	private val signerRef: MutableState<String>,
) : suspend () -> Unit {
	override suspend fun invoke() {
		// uid must be non-null by now, or `!!` throws before any request.
		Repo.letterSigner(
			id,
			uid!!,
			signerCapacity.value,
			signerRef.value,
		)
	}
}

/*
 * Fetches a letter's PDF bytes through Repo and writes them to a file. While the work runs, busy
 * is true; afterwards, notice holds the saved path or error holds the failure text.
 */
package id.alberix.desa.ui

import android.content.Context
import android.os.Environment
import androidx.compose.runtime.MutableState
import id.alberix.desa.data.LetterDetailDto
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Simpan berkas PDF ke folder unduhan aplikasi, atau ke cache bila folder itu tidak tersedia.
internal class LetterPdfSaveCall(
	private val letter: LetterDetailDto,
	private val context: Context,
	private val busy: MutableState<Boolean>,
	private val notice: MutableState<String?>,
	private val error: MutableState<String?>,
) : suspend (CoroutineScope) -> Unit {
	override suspend fun invoke(scope: CoroutineScope) {
		busy.value = true
		try {
			val bytes = Repo.letterPdf(letter.id)
			val dir: File = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: context.cacheDir
			// Slashes become dashes so the number forms one file name: number 470/15/DS gives
			// Surat-470-15-DS.pdf, and a null number falls back to the id.
			val name = letter.number?.replace('/', '-') ?: letter.id.toString()
			val file = File(dir, "Surat-$name.pdf")
			// writeBytes replaces any existing file with the same name.
			file.writeBytes(bytes)
			notice.value = "PDF tersimpan: ${file.absolutePath}"
		} catch (e: Exception) {
			error.value = errText(e)
		}
		// This is reached after both success and a caught failure.
		busy.value = false
	}
}

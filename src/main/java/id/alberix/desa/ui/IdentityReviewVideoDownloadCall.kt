/*
 * Downloads a review video through Repo and writes it into the app cache while busy is set. The
 * resulting file is then published through videoFile.
 */
package id.alberix.desa.ui

import android.content.Context
import androidx.compose.runtime.MutableState
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope
import java.io.File

// Unduh video telaah ke cache aplikasi & simpan berkasnya di state.
internal class IdentityReviewVideoDownloadCall(
    private val kind: String,
    private val id: Long,
    private val context: Context,
    private val busy: MutableState<Boolean>,
    private val videoFile: MutableState<File?>,
    private val error: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        try {
            val bytes = Repo.identityVideo(kind, id)
            val file = File(context.cacheDir,
                "telaah-$kind-$id.mp4")
            file.writeBytes(bytes)
            videoFile.value = file
        } catch (e: Exception) {
            // On failure, videoFile keeps its previous value.
            error.value = errText(e)
        }
        busy.value = false
    }
}

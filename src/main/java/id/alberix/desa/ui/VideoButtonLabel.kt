package id.alberix.desa.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import java.io.File

/**
 * Label of the face-video record button; switches to the re-record text
 * once a video file exists.
 */
@Composable
internal fun RowScope.VideoButtonLabel(
    videoFileState: MutableState<File?>,
) {
    // The label depends only on whether a video file is present, not on its contents or size.
    Text(if (videoFileState.value != null) "Rekam ulang video wajah" else "Rekam video wajah")
}

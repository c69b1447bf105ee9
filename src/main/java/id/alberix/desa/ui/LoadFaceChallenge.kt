/*
 * Fetches the face challenge from Repo into the given state.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.FaceChallengeDto
import id.alberix.desa.data.Repo

internal suspend fun loadFaceChallenge(challengeState: MutableState<FaceChallengeDto?>) {
    val dto =
        try {
            Repo.faceChallenge()
        } catch (_: Exception) {
            // Any exception is swallowed and the state is set to null, replacing any earlier
            // challenge.
            null
        }
    challengeState.value = dto
}

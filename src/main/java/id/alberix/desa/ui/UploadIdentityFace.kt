/*
 * Uploads the face file with the challenge id through Repo; exceptions reach the caller.
 */
package id.alberix.desa.ui

import id.alberix.desa.data.FaceChallengeDto
import id.alberix.desa.data.Repo
import java.io.File

internal suspend fun uploadIdentityFace(file: File, dto: FaceChallengeDto) {
    Repo.identityFace(file, dto.challengeId)
}

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Tantangan video wajah. */
@Serializable
data class FaceChallengeDto(
    @SerialName("challenge_id") val challengeId: String = "",
    val label: String? = null,
    @SerialName("duration_seconds") val durationSeconds: Int = 3,
    val action: String? = null,
)

package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Status terkini tantangan OTP. */
@Serializable
data class WaChallengeStatusDto(
    val state: String = "",
)

/*
 * Holds identity verification state decoded with kotlinx.serialization, mapping snake_case JSON
 * keys onto Kotlin properties.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a missing key decodes as unverified, false, default steps or a
 * null application instead of failing.
 */
@Serializable
data class IdentityStatusDto(
    @SerialName("identity_status")
    val identityStatus: String = "unverified",
    @SerialName("has_verified_identity")
    val hasVerifiedIdentity: Boolean = false,
    @SerialName("has_verified_whatsapp")
    val hasVerifiedWhatsapp: Boolean = false,
    @SerialName("has_verified_contact")
    val hasVerifiedContact: Boolean = false,
    @SerialName("face_enabled")
    val faceEnabled: Boolean = false,
    val steps: IdentityStepsDto = IdentityStepsDto(),
    val application: IdentityApplicationDto? = null,
    @SerialName("can_retry")
    val canRetry: Boolean = false,
)

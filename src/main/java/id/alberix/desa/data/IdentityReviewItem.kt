/*
 * Decodes one identity review entry with kotlinx.serialization, mapping snake_case JSON keys onto
 * these properties.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so payloads missing any key still decode.
 */
@Serializable
data class IdentityReviewItem(
    val kind: String = "",
    val id: Long = 0,
    @SerialName("candidate_name") val candidateName: String? = null,
    @SerialName("address_label") val addressLabel: String? = null,
    @SerialName("submitted_at") val submittedAt: String? = null,
    @SerialName("my_roles") val myRoles: List<String> = emptyList(),
    @SerialName("my_decision") val myDecision: String? = null,
)

/*
 * Carries courier settings as JSON; absent keys decode to enabled, "otomatis" assignment, code
 * required and photo not required.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CourierSettingsDto(
    val enabled: Boolean = true,
    val assignment: String = "otomatis",
    @SerialName("require_code") val requireCode: Boolean = true,
    @SerialName("require_photo") val requirePhoto: Boolean = false,
)

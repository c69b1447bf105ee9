/*
 * Maps one courier applicant row from snake_case JSON keys; defaults let absent keys decode as 0
 * or null instead of failing.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CourierRecItem(
    @SerialName("courier_id") val courierId: Long = 0,
    @SerialName("applicant_name") val applicantName: String? = null,
    @SerialName("domicile_label") val domicileLabel: String? = null,
    @SerialName("applied_at") val appliedAt: String? = null,
)

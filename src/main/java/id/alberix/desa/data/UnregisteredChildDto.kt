/*
 * Serializable child record whose ageMonths comes from the JSON key age_months.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UnregisteredChildDto(
    val name: String = "",
    @SerialName("age_months") val ageMonths: Int = 0,
)

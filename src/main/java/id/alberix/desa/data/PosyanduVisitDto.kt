/*
 * Nullable visit fields; age reads the age_months key, while measurements and services keep any
 * JSON shape untyped.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class PosyanduVisitDto(
    val date: String? = null,
    @SerialName("age_months") val ageMonths: Int? = null,
    val measurements: JsonElement? = null,
    val services: JsonElement? = null,
)

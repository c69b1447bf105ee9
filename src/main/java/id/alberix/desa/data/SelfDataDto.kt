/*
 * Holds a person's own profile data for kotlinx.serialization: contact, education and job fields,
 * plus lists of educations, businesses, properties and logs.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so JSON without a key still decodes: missing text fields become null
 * and missing lists become empty.
 */
@Serializable
data class SelfDataDto(
    val phone: String? = null,
    @SerialName("pendidikan_terakhir") val pendidikanTerakhir: String? = null,
    @SerialName("pekerjaan_utama") val pekerjaanUtama: String? = null,
    val educations: List<EducationDto> = emptyList(),
    val businesses: List<BusinessSelfDto> = emptyList(),
    val properties: List<PropertyDto> = emptyList(),
    val logs: List<SelfLogDto> = emptyList(),
)

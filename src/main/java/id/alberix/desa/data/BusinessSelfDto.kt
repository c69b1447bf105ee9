/*
 * Decodes a business profile from JSON, mapping snake_case keys onto Kotlin properties.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * All fields have defaults, so missing keys yield id 0 and null strings.
 */
@Serializable
data class BusinessSelfDto(
    val id: Long = 0,
    @SerialName("nama_usaha") val namaUsaha: String? = null,
    @SerialName("bidang_usaha") val bidangUsaha: String? = null,
    @SerialName("skala_usaha") val skalaUsaha: String? = null,
    @SerialName("alamat_usaha") val alamatUsaha: String? = null,
    @SerialName("omset_per_bulan") val omset: String? = null
)

package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Wilayah administratif desa. */
@Serializable
data class VillageInfo(
    val kecamatan: String? = null,
    val kabupaten: String? = null,
)

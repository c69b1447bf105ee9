package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Hasil pencocokan NIK/KK/nama dengan data penduduk. */
@Serializable
data class IdentityCheckDto(
    val match: Boolean = false,
    val blocked: Boolean = false,
    val message: String = "",
)

package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Anak dalam cakupan posyandu keluarga. */
@Serializable
data class PosyanduChildDto(
    val name: String = "",
    val family_number: String? = null,
    val status: String? = null,
    val address: String? = null,
)

package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Riwayat pendidikan warga. */
@Serializable
data class EducationDto(
    val id: Long = 0,
    val level: String = "",
    val major: String? = null,
    val city: String? = null,
    val year: Int? = null,
)

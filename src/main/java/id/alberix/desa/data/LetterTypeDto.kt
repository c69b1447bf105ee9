package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Jenis surat yang bisa diajukan; code dikirim sebagai jenis_surat. */
@Serializable
data class LetterTypeDto(
    val code: String = "",
    val label: String = "",
)

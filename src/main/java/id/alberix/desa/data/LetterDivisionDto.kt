package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Bidang/kode klasifikasi surat. */
@Serializable
data class LetterDivisionDto(
    val id: Long = 0,
    val code: String? = null,
    val name: String = "",
)

package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Permohonan surat warga. */
@Serializable
data class LetterItem(
    val id: Long = 0,
    val title: String = "",
    val subtitle: String = "",
)

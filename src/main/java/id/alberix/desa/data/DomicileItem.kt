package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Permohonan domisili warga. */
@Serializable
data class DomicileItem(
    val id: Long = 0,
    val title: String = "",
    val subtitle: String = "",
    val status: String = "",
)

package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Langkah pengajuan identitas yang sudah selesai. */
@Serializable
data class IdentityStepsDto(
    val data: Boolean = false,
    val documents: Boolean = false,
)

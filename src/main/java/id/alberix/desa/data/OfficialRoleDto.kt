package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Jabatan pejabat desa. */
@Serializable
data class OfficialRoleDto(
    val label: String = "",
    @SerialName("unit_label") val unitLabel: String? = null,
)

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Zona ongkos antar. */
@Serializable
data class ZoneDto(
    val id: Long = 0,
    val name: String = "",
    @SerialName("fee_rupiah") val feeRupiah: Long = 0,
)

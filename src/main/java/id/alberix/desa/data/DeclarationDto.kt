package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Laporan pembayaran dari pembeli. */
@Serializable
data class DeclarationDto(
    val id: Long = 0,
    @SerialName("amount_rupiah") val amountRupiah: Long = 0,
    val status: String = "",
    val note: String? = null,
)

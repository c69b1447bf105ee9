package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ringkasan APBDes. */
@Serializable
data class ApbdesSummary(
    val year: Int = 0,
    @SerialName("pendapatan_anggaran")
    val pendapatanAnggaran: Long = 0L,
    @SerialName("pendapatan_realisasi")
    val pendapatanRealisasi: Long = 0L,
    @SerialName("belanja_anggaran")
    val belanjaAnggaran: Long = 0L,
    @SerialName("belanja_realisasi")
    val belanjaRealisasi: Long = 0L,
)

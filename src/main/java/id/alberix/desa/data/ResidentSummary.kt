package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Data penduduk yang tertaut ke akun. */
@Serializable
data class ResidentSummary(
    @SerialName("nama_lengkap") val namaLengkap: String = "",
    @SerialName("dusun_kampung") val dusun: String? = null,
    val rt: String? = null,
    val rw: String? = null,
    @SerialName("tanggal_lahir") val tanggalLahir: String? = null,
    @SerialName("jenis_kelamin") val jenisKelamin: String? = null,
)

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Data penduduk pada profil. */
@Serializable
data class ProfileResidentDto(
    @SerialName("nama_lengkap") val namaLengkap: String = "",
    val nik: String? = null,
    @SerialName("no_kk") val noKk: String? = null,
    @SerialName("tempat_lahir") val tempatLahir: String? = null,
    @SerialName("tanggal_lahir") val tanggalLahir: String? = null,
    @SerialName("jenis_kelamin") val jenisKelamin: String? = null,
    val agama: String? = null,
    @SerialName("status_perkawinan") val statusPerkawinan: String? = null,
    @SerialName("hubungan_keluarga") val hubunganKeluarga: String? = null,
    val pendidikan: String? = null,
    val pekerjaan: String? = null,
    @SerialName("status_kependudukan") val statusKependudukan: String? = null,
    val alamat: String? = null,
    @SerialName("dusun_kampung") val dusun: String? = null,
    val rt: String? = null,
    val rw: String? = null,
    val telepon: String? = null,
)

/*
 * Holds one family member record for kotlinx.serialization, mapping its snake_case serial names
 * onto camelCase properties.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When decoding, any absent field takes its default, so id becomes 0 and isSelf false.
 */
@Serializable
data class FamilyMemberDto(
    val id: Long = 0,
    @SerialName("nama_lengkap") val namaLengkap: String = "",
    @SerialName("hubungan_keluarga") val hubunganKeluarga: String? = null,
    @SerialName("jenis_kelamin") val jenisKelamin: String? = null,
    @SerialName("tanggal_lahir") val tanggalLahir: String? = null,
    @SerialName("is_self") val isSelf: Boolean = false,
)

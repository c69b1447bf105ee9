/*
 * Holds one property record for kotlinx serialization, mapping several fields to serial keys that
 * differ from their property names.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A key missing from the input takes its default: zero for id and valueEst, null for the other
 * fields.
 */
@Serializable
data class PropertyDto(
    val id: Long = 0,
    @SerialName("jenis_properti") val jenis: String? = null,
    @SerialName("status_hak") val statusHak: String? = null,
    @SerialName("luas_tanah_m2") val luasTanah: Double? = null,
    @SerialName("luas_bangunan_m2") val luasBangunan: Double? = null,
    val lokasi: String? = null,
    @SerialName("value_est") val valueEst: Long = 0,
)

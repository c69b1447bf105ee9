package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Record profil kurir. */
@Serializable
data class CourierProfileDto(
    val id: Long = 0,
    val status: String = "",
    @SerialName("vehicle_type") val vehicleType: String? = null,
    @SerialName("vehicle_plate") val vehiclePlate: String? = null,
    @SerialName("valid_until") val validUntil: String? = null,
    @SerialName("service_dusun") val serviceDusun: List<String> = emptyList(),
)

/*
 * Serializable market settings whose snake_case keys map to properties through SerialName.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * With no input values, delivery is enabled, only "cod" payment is listed, basic delivery is off
 * at limit zero, and zones are empty.
 */
@Serializable
data class MarketSettings(
    @SerialName("delivery_enabled")   val deliveryEnabled: Boolean = true,
    @SerialName("payment_methods")    val paymentMethods: List<String> = listOf("cod"),
    @SerialName("basic_delivery_allowed") val basicDeliveryAllowed: Boolean = false,
    @SerialName("basic_limit_rupiah") val basicLimitRupiah: Long = 0,
    val zones: List<ZoneDto> = emptyList()
)

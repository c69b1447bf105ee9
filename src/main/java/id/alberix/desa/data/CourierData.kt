/*
 * Bundles a courier's profile, settings, task and queue orders, settlements and dusun options into
 * one serializable record.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so keys missing from decoded input yield a null profile, default
 * settings or empty lists.
 */
@Serializable
data class CourierData(
    val profile: CourierProfileDto? = null,
    val settings: CourierSettingsDto = CourierSettingsDto(),
    val tasks: List<OrderSummary> = emptyList(),
    val queue: List<OrderSummary> = emptyList(),
    val settlements: List<SettlementDto> = emptyList(),
    @SerialName("dusun_options") val dusunOptions: List<String> = emptyList(),
)

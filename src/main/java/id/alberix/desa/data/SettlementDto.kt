package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Setoran tunai kurir untuk satu pesanan. */
@Serializable
data class SettlementDto(
    val id: Long = 0,
    val reference: String? = null,
    @SerialName("amount_due_rupiah") val amountDue: Long = 0,
    @SerialName("cash_collected_rupiah") val cashCollected: Long = 0,
    @SerialName("courier_fee_rupiah") val courierFee: Long = 0,
    val status: String = "",
)

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Pesanan saya sebagai pembeli dan sebagai penjual. */
@Serializable
data class OrdersData(
    @SerialName("as_buyer") val asBuyer: List<OrderSummary> = emptyList(),
    @SerialName("as_seller") val asSeller: List<OrderSummary> = emptyList(),
)

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Satu baris barang dalam pesanan. */
@Serializable
data class OrderItemDto(
    @SerialName("product_name") val productName: String = "",
    val quantity: Double = 0.0,
    val unit: String? = null,
    @SerialName("price_rupiah") val priceRupiah: Long = 0,
    @SerialName("subtotal_rupiah") val subtotalRupiah: Long = 0,
)

package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Item keranjang. */
@Serializable
data class CartItemDto(
    val id: Long = 0,
    @SerialName("product_id") val productId: Long = 0,
    @SerialName("product_name") val productName: String = "",
    @SerialName("price_rupiah") val priceRupiah: Long = 0,
    val unit: String? = null,
    val quantity: Double = 0.0,
    @SerialName("location_id") val locationId: Long = 0,
    @SerialName("location_name") val locationName: String = "",
)

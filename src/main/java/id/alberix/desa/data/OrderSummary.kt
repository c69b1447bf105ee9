package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Ringkasan pesanan untuk daftar. */
@Serializable
data class OrderSummary(
    val id: Long = 0,
    val reference: String = "",
    val status: String = "",
    @SerialName("total_rupiah") val totalRupiah: Long = 0,
    @SerialName("business_name") val businessName: String = "",
    @SerialName("buyer_name") val buyerName: String? = null,
    @SerialName("delivery_address") val deliveryAddress: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
    @SerialName("delivery_status") val deliveryStatus: String? = null,
)

/*
 * Holds one order as decoded from JSON with kotlinx.serialization, where @SerialName maps
 * snake_case keys onto Kotlin properties and nested item, courier, settlement and declaration DTOs
 * are decoded with it. Every property has a default, so a key missing from the payload yields
 * zero, an empty string or list, null, or "buyer" for myRole instead of a decoding failure.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Amounts are whole rupiah held as Long, and nothing here computes them, so totalRupiah is kept as
 * sent rather than derived from subtotalRupiah plus deliveryFeeRupiah.
 */
@Serializable
data class OrderDetail(
    val id: Long = 0,
    val reference: String = "",
    val status: String = "",
    @SerialName("fulfillment") val fulfillment: String? = null,
    @SerialName("delivery_method") val deliveryMethod: String? = null,
    @SerialName("delivery_address") val deliveryAddress: String? = null,
    @SerialName("subtotal_rupiah") val subtotalRupiah: Long = 0,
    @SerialName("delivery_fee_rupiah") val deliveryFeeRupiah: Long = 0,
    @SerialName("total_rupiah") val totalRupiah: Long = 0,
    @SerialName("payment_choice") val paymentChoice: String? = null,
    @SerialName("payment_status") val paymentStatus: String = "",
    @SerialName("payment_amount_rupiah") val paymentAmountRupiah: Long = 0,
    @SerialName("business_name") val businessName: String = "",
    @SerialName("buyer_name") val buyerName: String? = null,
    @SerialName("seller_name") val sellerName: String? = null,
    val items: List<OrderItemDto> = emptyList(),
    @SerialName("delivery_status") val deliveryStatus: String? = null,
    @SerialName("delivery_code") val deliveryCode: String? = null,
    val courier: CourierInfoDto? = null,
    val settlement: SettlementDto? = null,
    @SerialName("payment_declaration") val paymentDeclaration: DeclarationDto? = null,
    /** peran saya dalam order ini */
    @SerialName("my_role") val myRole: String = "buyer",
    @SerialName("created_at") val createdAt: String? = null,
    val note: String? = null,
)

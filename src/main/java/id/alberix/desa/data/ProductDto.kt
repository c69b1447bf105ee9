package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Komoditas di satu lokasi pasar. */
@Serializable
data class ProductDto(
    val id: Long = 0,
    val name: String = "",
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("price_rupiah") val priceRupiah: Long = 0,
    val unit: String? = null,
    val stock: Double? = null,
)

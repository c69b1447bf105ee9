package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Serialized as `{ items: [...] }`. */
@Serializable
data class CartData(val items: List<CartItemDto> = emptyList())

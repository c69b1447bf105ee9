/*
 * Models one serialized notification record.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so missing keys decode as empty strings, or as null for
 * order_reference.
 */
@Serializable
data class NotifItem(
    val key: String = "",
    val type: String = "",
    val title: String = "",
    val body: String = "",
    val at: String = "",
    @SerialName("order_reference") val orderReference: String? = null,
)

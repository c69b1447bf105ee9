/*
 * Compact post record whose defaults let decoding skip absent keys.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class PosyanduPostMini(val id: Long = 0, val name: String = "", val location: String? = null)

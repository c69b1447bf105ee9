/*
 * Serializable holder of NotifItem entries; a missing key decodes as an empty list or a null note.
 */
package id.alberix.desa.data

import kotlinx.serialization.Serializable

@Serializable
data class NotifData(val items: List<NotifItem> = emptyList(), val note: String? = null)

/*
 * Describes one non-permanent item for kotlinx.serialization. Each field has a default, so a
 * missing key decodes as 0, null or false.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NonpermanentItem(
  val id: Long = 0,
  val name: String? = null,
  @SerialName("origin_label") val originLabel: String? = null,
  @SerialName("local_unit_label") val localUnitLabel: String? = null,
  val status: String? = null,
  val stage: String? = null,
  @SerialName("can_review") val canReview: Boolean = false,
  val notes: String? = null,
)

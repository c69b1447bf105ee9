/*
 * Declares a serializable data holder for a family's posyandu eligibility, participants, children,
 * scope and warning text.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding tolerates missing keys; unregisteredChildren reads and
 * writes the "unregistered_children" key.
 */
@Serializable
data class PosyanduFamilyData(
    val eligible: Boolean = false,
    val participants: List<PosyanduParticipantDto> = emptyList(),
    @SerialName("unregistered_children") val unregisteredChildren: List<UnregisteredChildDto> = emptyList(),
    val scope: String = "",
    val warning: String = "",
    val children: List<PosyanduChildDto> = emptyList(),
)

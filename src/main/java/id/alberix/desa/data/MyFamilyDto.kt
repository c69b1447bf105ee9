/*
 * Holds a family card, its member list and two optional snake_case-keyed strings.
 */
package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing JSON key falls back to the default shown: empty card, empty list or null.
 */
@Serializable
data class MyFamilyDto(
    val card: FamilyCardDto = FamilyCardDto(),
    val members: List<FamilyMemberDto> = emptyList(),
    @SerialName("kk_number") val kkNumber: String? = null,
    @SerialName("domicile_label") val domicileLabel: String? = null,
)

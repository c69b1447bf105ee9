package id.alberix.desa.data

import kotlinx.serialization.Serializable

/**
 * Defaults mean a missing card or members decodes to empty values, never failing.
 */
@Serializable
data class MyFamilyDto(
    val card: FamilyCardDto = FamilyCardDto(),
    val members: List<FamilyMemberDto> = emptyList(),
)

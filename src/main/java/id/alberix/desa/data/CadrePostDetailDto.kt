package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Pos posyandu beserta pesertanya. */
@Serializable
data class CadrePostDetailDto(
    val post: CadrePostDto = CadrePostDto(),
    val participants: List<CadreParticipantDto> = emptyList(),
)

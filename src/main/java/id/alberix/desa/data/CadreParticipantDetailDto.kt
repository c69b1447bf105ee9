package id.alberix.desa.data

import kotlinx.serialization.Serializable

/** Peserta beserta riwayat kunjungan. */
@Serializable
data class CadreParticipantDetailDto(
    val participant: CadreParticipantDto = CadreParticipantDto(),
    val visits: List<CadreVisitDto> = emptyList()
)

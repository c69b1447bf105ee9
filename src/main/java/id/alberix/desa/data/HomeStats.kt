package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Angka ringkas desa di beranda. */
@Serializable
data class HomeStats(
    @SerialName("total_residents") val totalResidents: Int = 0,
    @SerialName("total_family_cards") val totalFamilyCards: Int = 0,
    @SerialName("letters_issued") val lettersIssued: Int = 0,
)

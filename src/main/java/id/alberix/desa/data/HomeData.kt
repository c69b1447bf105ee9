package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Beranda: nama desa, statistik, wilayah, APBDes dan berita. */
@Serializable
data class HomeData(
    @SerialName("village_name") val villageName: String = "",
    val stats: HomeStats = HomeStats(),
    val village: VillageInfo? = null,
    val apbdes: ApbdesSummary? = null,
    val news: List<NewsItem> = emptyList(),
)

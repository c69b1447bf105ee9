package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Berita desa. */
@Serializable
data class NewsItem(
    val slug: String = "",
    val title: String = "",
    @SerialName("image_url") val imageUrl: String? = null,
    @SerialName("published_at") val publishedAt: String? = null,
    val excerpt: String? = null,
    val body: String? = null,
)

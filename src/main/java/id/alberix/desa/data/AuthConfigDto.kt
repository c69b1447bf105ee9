package id.alberix.desa.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Konfigurasi login; base_url = URL kanonik server. */
@Serializable
data class AuthConfigDto(
    @SerialName("base_url") val baseUrl: String? = null,
)

package id.alberix.desa.data

/** Alamat backend: server_url tersimpan, atau [DEFAULT_WEB_URL]; API dilayani di bawah /api. */
object ServerConfig {
    /**
     * Trailing slashes are trimmed first, so a stored value ending in '/' yields one slash before
     * api.
     */
    val apiUrl: String
        get() = (TokenStore.serverUrl ?: DEFAULT_WEB_URL).trimEnd('/') + "/api"

    /** Simpan URL kanonik dari server; nilai kosong diabaikan. */
    fun applyCanonical(baseUrl: String?) {
        if (!baseUrl.isNullOrBlank()) TokenStore.serverUrl = baseUrl
    }
}

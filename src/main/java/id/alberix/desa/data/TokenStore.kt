package id.alberix.desa.data

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * Penyimpanan terenkripsi (EncryptedSharedPreferences) untuk token sesi,
 * nama pengguna, dan alamat server backend.
 */
object TokenStore {
    private const val FILE = "desa_secure"
    private const val KEY_TOKEN = "token"
    private const val KEY_NAME = "user_name"
    private const val KEY_URL = "server_url"
    private const val KEY_NOTIF_SEEN = "notif_seen"
    private const val KEY_NOTIF_INIT = "notif_init"

    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Repeat calls keep the first instance; until init runs, every getter returns null or
        // false and every setter does nothing.
        if (prefs != null) return
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Keys are encrypted deterministically with AES256_SIV so lookups by name still work;
        // values use AES256_GCM.
        prefs = EncryptedSharedPreferences.create(
            context,
            FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    fun getToken(): String? = prefs?.getString(KEY_TOKEN, null)
    fun setToken(value: String?) {
        // Null removes the entry, so a later getToken returns null rather than a stale value.
        if (value == null) prefs?.edit()?.remove(KEY_TOKEN)?.apply()
        else prefs?.edit()?.putString(KEY_TOKEN, value)?.apply()
    }

    fun getUserName(): String? = prefs?.getString(KEY_NAME, null)
    /**
     * Unlike token and URL, null is passed to putString here instead of removing the key.
     */
    fun setUserName(value: String?) { prefs?.edit()?.putString(KEY_NAME, value)?.apply() }

    fun getServerUrl(): String? = prefs?.getString(KEY_URL, null)
    fun setServerUrl(value: String?) {
        if (value == null) prefs?.edit()?.remove(KEY_URL)?.apply()
        else prefs?.edit()?.putString(KEY_URL, value)?.apply()
    }

    /** id notifikasi terakhir yang sudah dilihat. */
    fun getLastNotifSeen(): String? = prefs?.getString(KEY_NOTIF_SEEN, null)
    fun setLastNotifSeen(value: String?) { prefs?.edit()?.putString(KEY_NOTIF_SEEN, value)?.apply() }

    /** apakah penanda notifikasi sudah diinisialisasi. */
    fun getNotifInitialized(): Boolean = prefs?.getBoolean(KEY_NOTIF_INIT, false) ?: false
    fun setNotifInitialized(value: Boolean) {
        prefs?.edit()?.putBoolean(KEY_NOTIF_INIT, value)?.apply()
    }

    /**
     * Removes every key in the file, including server URL and notification markers.
     */
    fun clear() { prefs?.edit()?.clear()?.apply() }
}

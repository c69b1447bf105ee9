/*
 * Keeps the session token, user name, server URL and notification markers in one encrypted
 * preferences file that init opens. Every accessor goes through the nullable prefs field. Before
 * init, reads return null or false and writes are dropped without error.
 */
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

    /**
     * Stays null until init runs, then holds the same instance for the life of the process.
     */
    private var prefs: SharedPreferences? = null

    fun init(context: Context) {
        // Repeated calls return early, so the master key and file are built at most once.
        if (prefs != null) return
        val masterKey = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        // Preference keys are encrypted with AES-256 SIV and values with AES-256 GCM.
        prefs = EncryptedSharedPreferences.create(
            context,
            FILE,
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }

    var token: String? get() = prefs?.getString(KEY_TOKEN, null)
        set(value) {
        // Null removes the entry, so a later read of token returns null rather than a stale value.
        if (value == null) prefs?.edit()?.remove(KEY_TOKEN)?.apply()
        else prefs?.edit()?.putString(KEY_TOKEN, value)?.apply()
    }

    /**
     * This setter calls putString even for null, unlike the token and serverUrl setters, which
     * remove the key.
     */
    var userName: String? get() = prefs?.getString(KEY_NAME, null)
        set(value) { prefs?.edit()?.putString(KEY_NAME, value)?.apply() }

    var serverUrl: String? get() = prefs?.getString(KEY_URL, null)
        set(value) {
        if (value == null) prefs?.edit()?.remove(KEY_URL)?.apply()
        else prefs?.edit()?.putString(KEY_URL, value)?.apply()
    }

    /** id notifikasi terakhir yang sudah dilihat. */
    var lastNotifSeen: String? get() = prefs?.getString(KEY_NOTIF_SEEN, null)
        set(value) { prefs?.edit()?.putString(KEY_NOTIF_SEEN, value)?.apply() }

    /** apakah penanda notifikasi sudah diinisialisasi. */
    var notifInitialized: Boolean get() = prefs?.getBoolean(KEY_NOTIF_INIT, false) ?: false
        set(value) {
        // apply updates memory at once and writes to disk in the background.
        prefs?.edit()?.putBoolean(KEY_NOTIF_INIT, value)?.apply()
    }

    /**
     * Wipes every entry, including the server URL, but leaves prefs open for later writes.
     */
    fun clear() { prefs?.edit()?.clear()?.apply() }
}

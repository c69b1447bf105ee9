package androidx.security.crypto

import android.content.Context
import android.content.SharedPreferences

/**
 * Stand-in for androidx.security.crypto (Google's Maven repository is not reachable). It keeps the
 * values in the app's own SharedPreferences file of that name, so they persist; it does not encrypt.
 */
object EncryptedSharedPreferences {
    enum class PrefKeyEncryptionScheme { AES256_SIV }
    enum class PrefValueEncryptionScheme { AES256_GCM }

    @JvmStatic
    fun create(
        context: Context,
        fileName: String,
        masterKey: MasterKey,
        prefKeyEncryptionScheme: PrefKeyEncryptionScheme,
        prefValueEncryptionScheme: PrefValueEncryptionScheme,
    ): SharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE)
}

/** Stand-in for androidx.security.crypto.MasterKey: the key's scheme only. */
class MasterKey private constructor(val keyScheme: KeyScheme) {
    enum class KeyScheme { AES256_GCM }

    class Builder(context: Context) {
        private var scheme = KeyScheme.AES256_GCM
        fun setKeyScheme(keyScheme: KeyScheme): Builder = apply { scheme = keyScheme }
        fun build(): MasterKey = MasterKey(scheme)
    }
}

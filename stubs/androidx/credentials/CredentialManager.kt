// STAND-IN of androidx.credentials (Credential Manager), not the real library: only the members the
// login screen calls. Sign-in services are not rebuilt: the Google account signed in on the "device"
// is [CredentialManager.deviceGoogleAccount] (set only by a test or the start); for it the stand-in
// hands out an unsigned id token in the form the village-server stand-in reads. No account: the
// API's "no credential" failure.
package androidx.credentials

import android.content.Context
import android.os.Bundle
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64

abstract class CredentialOption

class Credential(val type: String, val data: Bundle)

class GetCredentialResponse(val credential: Credential)

class GetCredentialRequest private constructor(val credentialOptions: List<CredentialOption>) {
    class Builder {
        private val options = mutableListOf<CredentialOption>()
        fun addCredentialOption(option: CredentialOption) = apply { options += option }
        fun build() = GetCredentialRequest(options.toList())
    }
}

class CredentialManager private constructor() {
    suspend fun getCredential(context: Context, request: GetCredentialRequest): GetCredentialResponse {
        val email = deviceGoogleAccount
        if (email == null || request.credentialOptions.none { it is GetGoogleIdOption }) {
            throw NoCredentialException("No credentials available")
        }
        val b64 = Base64.getUrlEncoder().withoutPadding()
        // Google's real id tokens are signed. This one has alg none and an empty signature after
        // the last dot.
        val header = b64.encodeToString("""{"alg":"none","typ":"JWT"}""".toByteArray())
        val payload = b64.encodeToString(
            """{"email":"$email","iss":"https://accounts.google.com","aud":"stand-in.apps.googleusercontent.com","sub":"${email.hashCode().toUInt()}"}"""
                .toByteArray()
        )
        val data = Bundle().apply { putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, "$header.$payload.") }
        return GetCredentialResponse(Credential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))
    }

    companion object {
        /** E-mail of the Google account signed in on the device, or null for none. */
        @Volatile var deviceGoogleAccount: String? = null

        fun create(context: Context) = CredentialManager()
    }
}

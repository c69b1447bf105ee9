// STAND-IN of Google's googleid library (Sign in with Google for Credential Manager), not the real
// one: only the members the login screen calls. The token itself comes from the Credential Manager
// stand-in (stubs/androidx/credentials).
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.CredentialOption

class GetGoogleIdOption private constructor() : CredentialOption() {
    class Builder {
        fun build() = GetGoogleIdOption()
    }
}

class GoogleIdTokenCredential private constructor(val idToken: String) {
    companion object {
        const val TYPE_GOOGLE_ID_TOKEN_CREDENTIAL = "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL"
        const val BUNDLE_KEY_ID_TOKEN = "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN"

        fun createFrom(data: Bundle) = GoogleIdTokenCredential(data.getString(BUNDLE_KEY_ID_TOKEN)!!)
    }
}

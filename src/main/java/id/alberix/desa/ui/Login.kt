/*
 * Renders the sign-in and registration screens, each holding its own remembered field, error and
 * busy states. Password sign-in launches PasswordLoginCall as the coroutine body. Google sign-in
 * first fetches an ID token from Credential Manager, then hands it to GoogleLoginCall with the
 * same error and busy states. Registration delegates its card to RegisterCardItem, and
 * registerFail turns an exception into message text. The busy flag is set before any request
 * starts and gates the buttons, so they stay disabled until something resets it.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.GetCredentialRequest
import androidx.credentials.exceptions.GetCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import id.alberix.desa.data.ApiException
import kotlinx.coroutines.launch

/** Masuk dengan email + kata sandi atau akun Google, mode demo, atau pindah ke pendaftaran. */
@Composable
fun LoginScreen(onLogin: () -> Unit, onDemo: () -> Unit, onShowRegister: () -> Unit) {
    // Tied to the composition, so coroutines launched from here are cancelled when the screen
    // leaves it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    // Set true before either sign-in starts; both sign-in buttons are disabled while it is true.
    val busy = remember { mutableStateOf(false) }

    // Token ID akun Google di perangkat (Credential Manager) ditukar dengan sesi desa.
    fun startGoogle() {
        // Reset synchronously, before launching, so the button is disabled and any earlier message
        // is gone on the next frame rather than only after the coroutine starts.
        busy.value = true; error.value = null
        scope.launch {
            // The try yields the ID token; the catch leaves the coroutine, so the code after it
            // runs only with a token in hand.
            val token = try {
                val request = GetCredentialRequest.Builder().addCredentialOption(GetGoogleIdOption.Builder().build()).build()
                val result = CredentialManager.create(context).getCredential(context, request)
                // The returned credential's data bundle is parsed as a Google ID token credential,
                // and only its token string is kept.
                GoogleIdTokenCredential.createFrom(result.credential.data).idToken
            } catch (e: GetCredentialException) {
                // Only a GetCredentialException lands here. Busy must be cleared here because
                // GoogleLoginCall, which receives the busy state, is never reached on this path.
                error.value = "Tidak ada akun Google yang dapat dipakai di perangkat ini."
                busy.value = false
                return@launch
            }
            // The token, the login callback and the shared error and busy states go into
            // GoogleLoginCall, which is then invoked with this coroutine's scope.
            GoogleLoginCall(token, onLogin, error, busy)(this)
        }
    }

    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text("Layanan Desa Digital", style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        }
        item {
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    OutlinedTextField(email.value, { email.value = it }, Modifier.fillMaxWidth(), label = { Text("Email") },
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email), singleLine = true)
                    OutlinedTextField(password.value, { password.value = it }, Modifier.fillMaxWidth(), label = { Text("Kata sandi") },
                        visualTransformation = PasswordVisualTransformation(),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password), singleLine = true)
                    // Shown only while an error is set; null means no message.
                    error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                    // Enabled only when idle, the email has a non-whitespace character and the
                    // password is non-empty. An email of "  " keeps it disabled, while a password
                    // of " " enables it.
                    Button(
                        onClick = {
                            busy.value = true; error.value = null
                            scope.launch(block = PasswordLoginCall(onLogin, email, password, error, busy))
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !busy.value && email.value.isNotBlank() && password.value.isNotEmpty(),
                    ) { Text(if (busy.value) "Masuk…" else "Masuk") }
                    // Needs no typed fields, only that no request is marked busy.
                    OutlinedButton(onClick = { startGoogle() }, Modifier.fillMaxWidth(), enabled = !busy.value) {
                        Text("Masuk dengan Google")
                    }
                }
            }
        }
        item { TextButton(onClick = onShowRegister, Modifier.fillMaxWidth()) { Text("Belum punya akun? Daftar") } }
        item { TextButton(onClick = onDemo, Modifier.fillMaxWidth()) { Text("Lihat-lihat tanpa akun (demo)") } }
    }
}

/** Pendaftaran cepat dengan nomor WhatsApp; berhasil berarti langsung masuk. */
@Composable
fun RegisterScreen(onRegister: () -> Unit, onShowLogin: () -> Unit) {
    val scope = rememberCoroutineScope()
    val name = remember { mutableStateOf("") }
    val phone = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val confirmation = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val busy = remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // RegisterCardItem receives every form state plus the callback and is invoked with this
        // LazyItemScope.
        item { RegisterCardItem(scope, onRegister, name, phone, password, confirmation, error, busy)(this) }
        item { TextButton(onClick = onShowLogin, Modifier.fillMaxWidth()) { Text("Sudah punya akun? Masuk") } }
    }
}

/** Pesan server apa adanya; kegagalan lain dianggap masalah koneksi. */
internal fun registerFail(error: MutableState<String?>, e: Exception) {
    // An ApiException passes its own message through, so error becomes null if it has none; every
    // other exception becomes the fixed connection message.
    error.value = if (e is ApiException) e.message else "Tidak dapat terhubung ke server desa."
}

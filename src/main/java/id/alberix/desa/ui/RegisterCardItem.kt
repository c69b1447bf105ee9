/*
 * Shows a registration card whose input fields read and write caller-owned MutableState holders,
 * so the values persist across recompositions and are shared with the registration call. The card
 * has the content type of a lazy list item, taking a LazyItemScope. Pressing the button sets busy,
 * clears any old error, then launches RegisterCall in the given scope with the same holders.
 * Recomposition then reflects whatever that call writes back into busy and error.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Kartu pendaftaran: nama, nomor WhatsApp, kata sandi dan ulangannya. */
internal class RegisterCardItem(
    private val scope: CoroutineScope,
    private val onRegistered: () -> Unit,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val password: MutableState<String>,
    private val confirmation: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Text("📱 Daftar dengan nomor WhatsApp", fontWeight = FontWeight.Bold,
                     style = MaterialTheme.typography.titleMedium)
                // Each field writes every keystroke straight back into its holder, which
                // recomposes the card and re-evaluates the mismatch hint and the button's enabled
                // rule.
                OutlinedTextField(value = name.value, onValueChange = { name.value = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Nama lengkap") },
                    singleLine = true)
                OutlinedTextField(value = phone.value, onValueChange = { phone.value = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Nomor WhatsApp") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                    singleLine = true)
                // The label's 12-character minimum is the same threshold the button's enabled
                // check applies to password length.
                OutlinedTextField(value = password.value, onValueChange = { password.value = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Kata sandi (min. 12 karakter)") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true)
                OutlinedTextField(value = confirmation.value, onValueChange = { confirmation.value = it },
                    modifier = Modifier.fillMaxWidth(), label = { Text("Ulangi kata sandi") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
                    singleLine = true)
                // The hint shows only when both fields are non-empty and differ. For example,
                // "rahasia" against an empty confirmation shows nothing, while "rahasia" against
                // "rahasib" shows it. The hint is display only; the button checks equality
                // separately.
                if (password.value.length > 0 && confirmation.value.length > 0 &&
                    password.value != confirmation.value) {
                    Text("Kata sandi dan ulangannya belum sama.", color = MaterialTheme.colorScheme.error,
                         style = MaterialTheme.typography.bodySmall)
                }
                // The text is drawn only while error is non-null. The click handler resets error
                // to null before each attempt, so a message from an earlier attempt disappears
                // when a new one starts.
                error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
                // The button is enabled only when every condition holds: not busy, a name and
                // phone that are not blank, a password of at least 12 characters, and a matching
                // confirmation. A password of 11 characters, or a name of only spaces, keeps it
                // disabled. Because busy is set before launching, the button stays disabled until
                // busy is reset.
                Button(
                    onClick = {
                        busy.value = true; error.value = null
                        // Pendaftaran berjalan di korutin; status sibuk dan galat diperbarui di sana.
                        scope.launch(
                            block = RegisterCall(
                                onRegistered, name, phone, password, confirmation, error, busy,
                            ),
                        )
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy.value && name.value.isNotBlank() && phone.value.isNotBlank()
                        && password.value.length >= 12 && password.value == confirmation.value,
                    content = { RegisterButtonLabel(busy)(this) },
                )
                // This is fixed guidance text shown below the button, whatever the state of the
                // form.
                Text(
                    "Setelah masuk, verifikasi nomor WhatsApp lalu lengkapi Verifikasi Identitas (KYC) agar layanan surat & domisili terbuka.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}

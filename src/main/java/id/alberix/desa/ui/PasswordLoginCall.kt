/*
 * Sends the trimmed e-mail and the password to Repo.login inside a suspend block, and calls
 * onLoggedIn only if that call returns normally.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Signs in with the entered e-mail and password, reporting failures in [error]. */
internal class PasswordLoginCall(
    private val onLoggedIn: () -> Unit,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Only the e-mail is trimmed, so spaces in a password stay significant.
            Repo.login(email.value.trim(), password.value)
            onLoggedIn()
        } catch (e: ApiException) {
            error.value = e.message
        } catch (_: Exception) {
            error.value = "Tidak dapat terhubung ke server desa. Periksa koneksi internet Anda."
        } finally {
            // Runs on success and on both failure paths, so busy never stays true after the call
            // ends.
            busy.value = false
        }
    }
}

/*
 * Runs as a suspend block that signs in through Repo.googleAuth and calls onLoggedIn only after
 * that returns; otherwise it writes a message into the shared error state, and busy is cleared in
 * every case.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Signs in with a Google token, reporting failures in [error]. */
internal class GoogleLoginCall(
    private val token: String,
    private val onLoggedIn: () -> Unit,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            Repo.googleAuth(token)
            onLoggedIn()
        } catch (e: ApiException) {
            error.value = e.message
        } catch (_: Exception) {
            error.value = "Tidak dapat terhubung ke server desa."
        } finally {
            busy.value = false
        }
    }
}

/*
 * A suspend block that sends the trimmed name and phone, with the password and confirmation as
 * entered, to Repo.registerBasic, and calls onRegistered only if that returns.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

/** Registers a new account from the form fields, reporting failures in [error]. */
internal class RegisterCall(
    private val onRegistered: () -> Unit,
    private val name: MutableState<String>,
    private val phone: MutableState<String>,
    private val password: MutableState<String>,
    private val confirmation: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            Repo.registerBasic(
                name.value.trim(),
                phone.value.trim(),
                password.value,
                confirmation.value,
            )
            onRegistered()
        } catch (e: Exception) {
            // Unlike the login calls, API errors and all other exceptions share one branch, and
            // registerFail receives both the error state and the exception.
            registerFail(error, e)
        } finally {
            busy.value = false
        }
    }
}

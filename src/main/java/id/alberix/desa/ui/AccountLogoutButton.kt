/*
 * Renders a lazy-list item holding a full-width "Keluar" button. Each click launches a coroutine
 * in the supplied scope that runs Repo.logout() and then notifies the caller.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import id.alberix.desa.data.Repo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class AccountLogoutButton(
    private val scope: CoroutineScope,
    private val onLoggedOut: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        Button(
            onClick = {
            scope.launch {
                Repo.logout()
                // This runs only after Repo.logout() returns, so if logout throws, the coroutine
                // ends and onLoggedOut is never called.
                onLoggedOut()
            }
        }, modifier = Modifier.fillMaxWidth()
        ) { Text("Keluar") }
    }
}

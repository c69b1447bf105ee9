/*
 * Shows NotificationsScreen only when TokenStore holds a token. Otherwise it requests login.
 */
package id.alberix.desa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.NotificationsScreen

@Composable
internal fun AnimatedContentScope.NotificationsOrLoginRoute(
    needsLogin: () -> Unit,
) {
    if (TokenStore.token == null) {
        // Keyed on Unit, so needsLogin fires once when this branch is entered, not on each
        // recomposition.
        LaunchedEffect(Unit) { needsLogin() }
    } else {
        NotificationsScreen()
    }
}

/*
 * Uses the same token gate as the account route: with no token it requests login, otherwise it
 * shows CourierScreen.
 */
package id.alberix.desa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.CourierScreen

@Composable
internal fun AnimatedContentScope.CourierOrLoginRoute(
    nav: NavHostController,
    needsLogin: () -> Unit,
) {
    if (TokenStore.token == null) {
        LaunchedEffect(Unit) { needsLogin() }
    } else {
        // The order id is put into the route string, so opening order 42 navigates to order/42.
        CourierScreen(onOpenOrder = { orderId -> nav.navigate("order/$orderId") })
    }
}

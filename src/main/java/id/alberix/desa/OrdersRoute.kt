/*
 * Shows the order list to signed-in users and sends guests to login, and opening an order
 * navigates to its detail route.
 */
package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.OrdersScreen

@Composable
internal fun OrdersRoute(nav: NavHostController, needsLogin: () -> Unit) {
    if (TokenStore.token == null) {
        // Keyed on Unit, so it runs once while this branch stays composed.
        LaunchedEffect(Unit) { needsLogin() }
    } else {
        OrdersScreen(onOpenOrder = { id -> nav.navigate("order/$id") })
    }
}

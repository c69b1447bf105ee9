package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.CartScreen

@Composable
internal fun CartRoute(nav: NavHostController, needsLogin: () -> Unit) {
    if (TokenStore.token == null) {
        LaunchedEffect(Unit) { needsLogin() }
    } else {
        // After checkout the cart is left for Pesanan, where the new orders are listed.
        CartScreen(onCheckoutDone = { nav.navigate("orders") { popUpTo(nav.graph.startDestinationId) } }, needsLogin = needsLogin)
    }
}

package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.CartScreen

@Composable
internal fun CartRoute(nav: NavHostController, needsLogin: () -> Unit) {
    if (TokenStore.token == null) {
        // Keyed on Unit, so the login redirect runs once per entry into this branch.
        LaunchedEffect(Unit) { needsLogin() }
    } else {
        // After checkout the cart is left for Pesanan, where the new orders are listed; the move
        // happens from composition, not from the checkout coroutine.
        val done = remember { mutableStateOf(false) }
        // popUpTo the start destination drops the cart from the back stack, so Back from Pesanan
        // does not return to it.
        if (done.value) LaunchedEffect(Unit) { nav.navigate("orders") { popUpTo(nav.graph.startDestinationId) } }
        CartScreen(onCheckoutDone = { done.value = true }, needsLogin = needsLogin)
    }
}

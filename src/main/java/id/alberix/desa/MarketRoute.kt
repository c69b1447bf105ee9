package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import id.alberix.desa.ui.MarketScreen

/** Pasar is open to guests too; adding to the cart asks for login on its own. */
@Composable
internal fun MarketRoute(nav: NavHostController, needsLogin: () -> Unit) {
    // No token check here; guests can browse, and the cart route redirects them itself.
    MarketScreen(
        onOpenLocation = { id -> nav.navigate("location/$id") },
        onOpenCart = { nav.navigate("cart") },
        needsLogin = needsLogin,
    )
}

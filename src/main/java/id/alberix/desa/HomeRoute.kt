/*
 * Routes the home screen's actions to their destinations and checks the stored token only for
 * letters and domicile.
 */
package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.HomeScreen

/** Beranda terbuka juga dalam mode demo; surat dan domisili warga perlu sesi. */
@Composable
internal fun HomeRoute(nav: NavHostController, needsLogin: () -> Unit) {
    // With no token, letters and domicile call needsLogin instead of navigating, while news,
    // market and APBDes open for guests too.
    HomeScreen(
        onOpenNews = { slug -> nav.navigate("news/$slug") },
        onOpenLetters = { if (TokenStore.token == null) needsLogin() else nav.navigate("letters") },
        onOpenDomicile = { if (TokenStore.token == null) needsLogin() else nav.navigate("domicile") },
        onOpenMarket = { nav.navigate("market") },
        onOpenApbdes = { nav.navigate("apbdes") },
    )
}

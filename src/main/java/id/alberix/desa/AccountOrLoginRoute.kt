/*
 * Shows the account area only when TokenStore holds a token. Otherwise it asks the caller to start
 * login. With a token it renders AccountScreen and turns each of its open callbacks into a
 * navigation to a fixed route string. Logout is handed straight back to the caller instead of
 * being handled here.
 */
package id.alberix.desa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.AccountScreen

@Composable
internal fun AnimatedContentScope.AccountOrLoginRoute(
    nav: NavHostController,
    needsLogin: () -> Unit,
    onLoggedOut: () -> Unit,
) {
    if (TokenStore.token == null) {
        // Keyed on Unit, so needsLogin runs once when this branch enters composition, not on every
        // recomposition.
        LaunchedEffect(Unit) { needsLogin() }
    } else {
        AccountScreen(
            onOpenPosyandu = { nav.navigate("posyandu-family") },
            onOpenVerification = { nav.navigate("verification") },
            onOpenProfile = { nav.navigate("profile") },
            onOpenFamily = { nav.navigate("family") },
            onOpenKyc = { nav.navigate("kyc") },
            onOpenSelfData = { nav.navigate("self-data") },
            // Resetting the session counter to 0 signals a logout to the root.
            onLoggedOut = onLoggedOut,
            onOpenOfficialLetters = { nav.navigate("official-letters") },
            onOpenOfficialDomicile = { nav.navigate("official-domicile") },
            onOpenIdentityReviews = { nav.navigate("identity-reviews") },
            onOpenNonpermanent = { nav.navigate("nonpermanent") },
            onOpenCourierRec = { nav.navigate("courier-rec") },
            onOpenCadre = { nav.navigate("cadre-posts") },
        )
    }
}

package id.alberix.desa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.AccountScreen

/**
 * Gates every account action behind a token; each callback maps to one fixed route string.
 */
@Composable
internal fun AnimatedContentScope.AccountOrLoginRoute(
    nav: NavHostController,
    needsLogin: () -> Unit,
    sessionState: MutableState<Int>,
    it: NavBackStackEntry,
) {
    // Read on each recomposition, so a cleared token switches this route to the login request.
    if (TokenStore.token == null) {
        // The Unit key keeps needsLogin from repeating while this branch stays composed.
        LaunchedEffect(Unit) { needsLogin() }
    } else {
        AccountScreen(
            onPosyandu = { nav.navigate("posyandu-family") },
            onVerification = { nav.navigate("verification") },
            onProfile = { nav.navigate("profile") },
            onFamily = { nav.navigate("family") },
            onKyc = { nav.navigate("kyc") },
            onSelfData = { nav.navigate("self-data") },
            // Resetting the session counter to 0 signals a logout to the root.
            onLogout = { sessionState.value = 0 },
            onOfficialLetters = { nav.navigate("official-letters") },
            onOfficialDomicile = { nav.navigate("official-domicile") },
            onIdentityReviews = { nav.navigate("identity-reviews") },
            onNonPermanent = { nav.navigate("nonpermanent") },
            onCourierReconciliation = { nav.navigate("courier-rec") },
            onCadreManagement = { nav.navigate("cadre-posts") },
        )
    }
}

/*
 * Shows the KYC screen to a signed-in user and points its verify action at the "verification"
 * route. Without a TokenStore token, it instead launches an effect that calls needsLogin. The
 * signed-out branch hands LaunchedEffect a cached suspend lambda with a constant key. The
 * signed-in branch caches a navigation lambda tied to the NavHostController instance, so KycScreen
 * gets the same callback on every recomposition until the controller changes.
 */
package id.alberix.desa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DontMemoize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.KycScreen
import kotlinx.coroutines.CoroutineScope

internal class KycRoute(
    private val nav: NavHostController,
    private val needsLogin: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-427918380, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:313)")
        // Without a session the screen is not shown; the login callback runs once instead.
        if (TokenStore.token == null) {
            composer.startReplaceGroup(214926320)
            composer.startReplaceGroup(-1101444235)
            var remembered = composer.rememberedValue()
            if (remembered === Composer.Empty) {
                val created: suspend CoroutineScope.() -> Unit = @DontMemoize {
                    needsLogin()
                }
                remembered = created
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val effect = remembered as suspend CoroutineScope.() -> Unit
            composer.endReplaceGroup()
            // Because the key is the constant Unit, needsLogin is launched again only when this
            // branch leaves composition and later re-enters it.
            LaunchedEffect(Unit, effect)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(215009493)
            composer.startReplaceGroup(-1101441243)
            // This is true when nav is a different instance from the one recorded on the previous
            // pass, and it records nav for the next comparison.
            val navChanged = composer.changedInstance(nav)
            var rememberedNavigate = composer.rememberedValue()
            // As an example, recomposing with the same controller reuses the cached lambda. A new
            // controller yields a fresh lambda that navigates with it, not with the old one.
            if (navChanged || rememberedNavigate === Composer.Empty) {
                val created: () -> Unit = @DontMemoize { nav.navigate("verification") }
                rememberedNavigate = created
                composer.updateRememberedValue(rememberedNavigate)
            }
            @Suppress("UNCHECKED_CAST")
            val onVerify = rememberedNavigate as () -> Unit
            composer.endReplaceGroup()
            // KycScreen receives an equal callback instance whenever the controller is unchanged.
            KycScreen(onVerify)
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) traceEventEnd()
    }
}

/*
 * Renders the family screen when TokenStore holds a token, and otherwise asks for a login through
 * the needsLogin callback. A navigation host invokes the route as a composable function of an
 * animation scope and a back-stack entry. The route drives the current composer directly. Each
 * branch sits in its own replace group, and the login effect's lambda is kept in the slot table so
 * that recompositions reuse a single instance.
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
import id.alberix.desa.data.TokenStore
import id.alberix.desa.ui.FamilyScreen
import kotlinx.coroutines.CoroutineScope

internal class FamilyRoute(
    private val needsLogin: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val composer = currentComposer
        if (isTraceInProgress()) traceEventStart(-664088203, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:306)")
        // Without a session the screen is not shown; the login callback runs once instead.
        if (TokenStore.token == null) {
            composer.startReplaceGroup(214698160)
            composer.startReplaceGroup(-1101451595)
            var remembered = composer.rememberedValue()
            // Composer.Empty marks a slot that has never been filled, so the lambda is built only
            // on the first pass through this group and then reused.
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
            // The Unit key never changes, so recomposition never restarts this effect. It starts
            // when the branch enters composition and is cancelled when the branch leaves.
            LaunchedEffect(Unit, effect)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(214779783)
            FamilyScreen()
            composer.endReplaceGroup()
        }
        // This closes the trace section opened at the top on either branch, so the start and end
        // calls must stay paired.
        if (isTraceInProgress()) traceEventEnd()
    }
}

/*
 * Shows the letter preparation screen for the Long "requestId" argument. The screen gets two
 * callbacks, back and done, and both pop the navigation back stack. Each callback is remembered in
 * its own keyed replace group and rebuilt only when the nav controller instance changes. The
 * groups run in a fixed order so each slot returns the lambda its own group stored.
 */
package id.alberix.desa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DontMemoize
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import id.alberix.desa.ui.PrepareLetterScreen

/**
 * Used as the content of a navigation destination; the animation scope is not read.
 */
internal class PrepareLetterRoute(
    private val nav: NavHostController,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val composer = currentComposer
        if (isTraceInProgress()) {
            traceEventStart(1417529722, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:343)")
        }
        // With no arguments bundle the request id falls back to 0L.
        val requestId = backStackEntry.arguments?.getLong("requestId") ?: 0L
        composer.startReplaceGroup(-1101397861)
        val navChanged = composer.changedInstance(nav)
        var rememberedBack = composer.rememberedValue()
        if (navChanged || rememberedBack == Composer.Empty) {
            // popBackStack returns a Boolean, so the trailing Unit makes the lambda fit () ->
            // Unit.
            rememberedBack = @DontMemoize {
                nav.popBackStack()
                Unit
            }
            composer.updateRememberedValue(rememberedBack)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = rememberedBack as () -> Unit
        composer.endReplaceGroup()
        // Done gets its own group and lambda even though it does the same pop as back, so the
        // screen receives two separate callbacks.
        composer.startReplaceGroup(-1101396165)
        val navChangedForDone = composer.changedInstance(nav)
        var rememberedDone = composer.rememberedValue()
        if (navChangedForDone || rememberedDone == Composer.Empty) {
            rememberedDone = @DontMemoize {
                nav.popBackStack()
                Unit
            }
            composer.updateRememberedValue(rememberedDone)
        }
        @Suppress("UNCHECKED_CAST")
        val onDone = rememberedDone as () -> Unit
        composer.endReplaceGroup()
        PrepareLetterScreen(requestId, onBack, onDone)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

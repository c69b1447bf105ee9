/*
 * Shows the letters list and gives it a callback that navigates to the "letter-form" route. The
 * callback is stored in the composer's remembered slot inside a keyed replace group. It is created
 * on the first composition and recreated only when the nav controller instance changes, so
 * recompositions keep passing the screen the same lambda.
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
import id.alberix.desa.ui.LettersScreen

/**
 * Used as a destination's content; neither the animation scope nor the back-stack entry is read.
 */
internal class LettersRoute(
    private val nav: NavHostController,
) : @Composable (
    AnimatedContentScope,
    NavBackStackEntry,
) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val composer = currentComposer
        if (isTraceInProgress()) {
            traceEventStart(-1204116911, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:221)")
        }
        composer.startReplaceGroup(-1101581020)
        val navChanged = composer.changedInstance(nav)
        var rememberedNew = composer.rememberedValue()
        if (navChanged || rememberedNew == Composer.Empty) {
            rememberedNew = @DontMemoize {
                // The route has no arguments, so nothing besides nav can make the callback stale.
                nav.navigate("letter-form")
                Unit
            }
            composer.updateRememberedValue(rememberedNew)
        }
        @Suppress("UNCHECKED_CAST")
        val onNewLetter = rememberedNew as () -> Unit
        composer.endReplaceGroup()
        LettersScreen(onNewLetter)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Shows one letter, reading the Long "id" argument from the back-stack entry. The screen gets a
 * back callback that pops the navigation back stack. The callback is remembered in a keyed replace
 * group and rebuilt only when the nav controller instance changes. The id is read fresh on every
 * invocation; it is not part of the remembered state, because the callback never uses it.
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
import id.alberix.desa.ui.LetterDetailScreen

/**
 * Used as the content of a navigation destination; the animation scope is not read.
 */
internal class LetterDetailRoute(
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
            traceEventStart(1181359899, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:340)")
        }
        // With no arguments bundle the id falls back to 0L, which is passed on as is.
        val id = backStackEntry.arguments?.getLong("id") ?: 0L
        composer.startReplaceGroup(-1101407749)
        val navChanged = composer.changedInstance(nav)
        var rememberedBack = composer.rememberedValue()
        if (navChanged || rememberedBack == Composer.Empty) {
            rememberedBack = @DontMemoize {
                nav.popBackStack()
                // popBackStack returns a Boolean, so the trailing Unit keeps the lambda's type as
                // () -> Unit.
                Unit
            }
            composer.updateRememberedValue(rememberedBack)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = rememberedBack as () -> Unit
        composer.endReplaceGroup()
        LetterDetailScreen(id, onBack)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

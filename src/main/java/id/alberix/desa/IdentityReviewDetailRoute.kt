/*
 * Shows one identity review, reading the String "kind" and Long "id" arguments from the back-stack
 * entry. The screen gets a back callback that pops the navigation back stack. The callback is
 * remembered and rebuilt only when the nav controller instance changes. The arguments are read
 * again on every invocation and are not part of the remembered state, because the callback does
 * not capture them.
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
import id.alberix.desa.ui.IdentityReviewDetailScreen

internal class IdentityReviewDetailRoute(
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
            traceEventStart(2126039191, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:360)")
        }
        // A missing bundle or missing key falls back to an empty kind instead of null.
        val kind = backStackEntry.arguments?.getString("kind") ?: ""
        // A missing bundle gives id 0L.
        val id = backStackEntry.arguments?.getLong("id") ?: 0L
        composer.startReplaceGroup(-1101371429)
        val navChanged = composer.changedInstance(nav)
        var rememberedBack = composer.rememberedValue()
        if (navChanged || rememberedBack == Composer.Empty) {
            rememberedBack = @DontMemoize {
                nav.popBackStack()
                // popBackStack returns a Boolean, so the trailing Unit gives the lambda the () ->
                // Unit type the cast below expects.
                Unit
            }
            composer.updateRememberedValue(rememberedBack)
        }
        @Suppress("UNCHECKED_CAST")
        val onBack = rememberedBack as () -> Unit
        composer.endReplaceGroup()
        IdentityReviewDetailScreen(kind, id, onBack)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

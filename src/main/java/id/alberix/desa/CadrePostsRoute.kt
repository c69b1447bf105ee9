/*
 * Shows the cadre posts list and gives it two callbacks: one navigates to "cadre-post/{postId}",
 * the other to "cadre-stats". Each callback lives in its own replace group with its own key and
 * remembered slot. The groups run in the same order on every composition, so each rememberedValue
 * call reads back the lambda that the same group stored. Both lambdas are rebuilt only when the
 * nav controller instance changes; otherwise recomposition passes the screen the same instances.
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
import id.alberix.desa.ui.CadrePostsScreen

/**
 * Used as a destination's content; neither the animation scope nor the back-stack entry is read.
 */
internal class CadrePostsRoute(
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
            traceEventStart(-1460418636, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:369)")
        }
        composer.startReplaceGroup(-1101362323)
        val navChanged = composer.changedInstance(nav)
        var rememberedOpen = composer.rememberedValue()
        if (navChanged || rememberedOpen == Composer.Empty) {
            // Opening post 7 navigates to "cadre-post/7".
            rememberedOpen = @DontMemoize { postId: Long ->
                nav.navigate("cadre-post/" + postId)
            }
            composer.updateRememberedValue(rememberedOpen)
        }
        @Suppress("UNCHECKED_CAST")
        val onOpenPost = rememberedOpen as (Long) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1101360028)
        // Checked again inside this group because each group compares against its own stored
        // value; the first group's result cannot be reused here.
        val navChangedForStats = composer.changedInstance(nav)
        var rememberedStats = composer.rememberedValue()
        if (navChangedForStats || rememberedStats == Composer.Empty) {
            rememberedStats = @DontMemoize {
                nav.navigate("cadre-stats")
                Unit
            }
            composer.updateRememberedValue(rememberedStats)
        }
        @Suppress("UNCHECKED_CAST")
        val onOpenStats = rememberedStats as () -> Unit
        composer.endReplaceGroup()
        CadrePostsScreen(onOpenPost, onOpenStats)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

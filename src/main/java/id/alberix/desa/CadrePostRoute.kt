/*
 * Shows the cadre post screen for one back-stack entry, reading the Long "id" argument as the post
 * id. The screen gets a callback that navigates to "cadre-participant/{postId}/{residentId}". The
 * callback is stored in the composer's remembered slot and rebuilt only when the nav controller
 * instance or the post id changes, so recompositions with the same inputs hand the screen the same
 * lambda.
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
import id.alberix.desa.ui.CadrePostScreen

/**
 * Used as the content of a navigation destination; the animation scope parameter is not read.
 */
internal class CadrePostRoute(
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
            traceEventStart(-323480003, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:376)")
        }
        // With no arguments bundle the post id falls back to 0L; an entry carrying id 42 gives 42.
        val postId = backStackEntry.arguments?.getLong("id") ?: 0L
        composer.startReplaceGroup(-1101348098)
        // Uses non-short-circuit or so both changed checks always run, keeping the composer's
        // stored comparison values for nav and postId in step.
        val invalid = composer.changedInstance(nav) or composer.changed(postId)
        var rememberedOpen = composer.rememberedValue()
        if (invalid || rememberedOpen == Composer.Empty) {
            // Captures postId, so the rebuild on a postId change is what keeps id 42 from
            // navigating to "cadre-participant/41/…" after the entry changes.
            rememberedOpen = @DontMemoize { residentId: Long ->
                nav.navigate("cadre-participant/" + postId + "/" + residentId)
            }
            composer.updateRememberedValue(rememberedOpen)
        }
        @Suppress("UNCHECKED_CAST")
        val onOpenParticipant = rememberedOpen as (Long) -> Unit
        composer.endReplaceGroup()
        CadrePostScreen(postId, onOpenParticipant)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

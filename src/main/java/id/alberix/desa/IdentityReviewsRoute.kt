/*
 * Shows the identity review list and gives it a callback taking a kind and an id that navigates to
 * "identity-review/{kind}/{id}". The callback is stored in the composer's remembered slot inside a
 * keyed replace group. It is rebuilt only on the first composition or when the nav controller
 * instance changes, so the screen sees the same lambda across recompositions.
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
import id.alberix.desa.ui.IdentityReviewsScreen

/**
 * Used as a destination's content; neither parameter of invoke is read.
 */
internal class IdentityReviewsRoute(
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
            traceEventStart(1889869368, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:351)")
        }
        composer.startReplaceGroup(-1101389154)
        val navChanged = composer.changedInstance(nav)
        var rememberedOpen = composer.rememberedValue()
        if (navChanged || rememberedOpen == Composer.Empty) {
            // For kind "a" and id 7 this navigates to "identity-review/a/7"; the values are joined
            // without encoding, so a kind containing "/" adds path segments.
            rememberedOpen = @DontMemoize { kind: String, id: Long ->
                nav.navigate("identity-review/" + kind + "/" + id)
            }
            composer.updateRememberedValue(rememberedOpen)
        }
        @Suppress("UNCHECKED_CAST")
        val onOpenReview = rememberedOpen as (String, Long) -> Unit
        composer.endReplaceGroup()
        IdentityReviewsScreen(onOpenReview)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Shows the official letters list and gives it two navigation callbacks. The first opens
 * "official-letter/{id}"; the second takes a letter request and opens
 * "official-prepare/{request.id}". Each lambda sits in its own replace group with a distinct key,
 * so the two never share a remembered slot. The groups must run in this order every time for each
 * rememberedValue call to read back its own lambda. Both lambdas are rebuilt only when the nav
 * controller instance changes.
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
import id.alberix.desa.data.LetterRequestItem
import id.alberix.desa.ui.OfficialLettersScreen

/**
 * Used as a destination's content; neither parameter of invoke is read.
 */
internal class OfficialLettersRoute(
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
            traceEventStart(945190076, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:334)")
        }
        composer.startReplaceGroup(-1101419662)
        val navChanged = composer.changedInstance(nav)
        var rememberedOpen = composer.rememberedValue()
        if (navChanged || rememberedOpen == Composer.Empty) {
            // Opening letter 12 navigates to "official-letter/12".
            rememberedOpen = @DontMemoize { id: Long ->
                nav.navigate("official-letter/" + id)
            }
            composer.updateRememberedValue(rememberedOpen)
        }
        @Suppress("UNCHECKED_CAST")
        val onOpenLetter = rememberedOpen as (Long) -> Unit
        composer.endReplaceGroup()
        composer.startReplaceGroup(-1101417126)
        // Compared again within this group, since the stored comparison value belongs to the group
        // and is not shared with the first one.
        val navChangedForPrepare = composer.changedInstance(nav)
        var rememberedPrepare = composer.rememberedValue()
        if (navChangedForPrepare || rememberedPrepare == Composer.Empty) {
            // Only the request's id reaches the route; a request with id 15 navigates to
            // "official-prepare/15", and its other fields are dropped.
            rememberedPrepare = @DontMemoize { request: LetterRequestItem ->
                nav.navigate("official-prepare/" + request.id)
            }
            composer.updateRememberedValue(rememberedPrepare)
        }
        @Suppress("UNCHECKED_CAST")
        val onPrepare = rememberedPrepare as (LetterRequestItem) -> Unit
        composer.endReplaceGroup()
        OfficialLettersScreen(onOpenLetter, onPrepare)
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

/*
 * Decides between the self-data screen and a login request from whether TokenStore currently holds
 * a token. In the signed-out case, a suspend lambda calling needsLogin is stored once in the slot
 * table and passed to LaunchedEffect with a constant key, so a single coroutine runs per entry
 * into that branch. In the signed-in case, SelfDataScreen is composed in its own replace group.
 * Trace start and end calls bracket the whole body whenever tracing is active.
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
import id.alberix.desa.ui.SelfDataScreen
import kotlinx.coroutines.CoroutineScope

/**
 * Composable body for one navigation destination, shaped as the composable function that a
 * navigation host invokes with the animation scope and back-stack entry.
 */
internal class SelfDataRoute(
    private val needsLogin: () -> Unit,
) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val composer = currentComposer
        // The trace call only runs while a trace is being recorded. It labels this section for
        // tracing tools.
        if (isTraceInProgress()) traceEventStart(-1136427849, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:292)")
        // Without a session the screen is not shown; the login callback runs once instead.
        if (TokenStore.token == null) {
            composer.startReplaceGroup(214231920)
            // The inner group wraps only the remembered lambda and closes before LaunchedEffect is
            // called.
            composer.startReplaceGroup(-1101466635)
            var remembered = composer.rememberedValue()
            if (remembered === Composer.Empty) {
                // @DontMemoize keeps Compose from adding its own caching around this lambda, since
                // the caching here is done explicitly through the composer slot.
                val created: suspend CoroutineScope.() -> Unit = @DontMemoize {
                    needsLogin()
                }
                remembered = created
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val effect = remembered as suspend CoroutineScope.() -> Unit
            composer.endReplaceGroup()
            // When the branch leaves composition, the coroutine is cancelled. Re-entering the
            // branch with no token launches needsLogin again.
            LaunchedEffect(Unit, effect)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(214313605)
            SelfDataScreen()
            composer.endReplaceGroup()
        }
        // This must match the traceEventStart call above on every path through the body.
        if (isTraceInProgress()) traceEventEnd()
    }
}

/*
 * Chooses between a login redirect and the verification screen by whether TokenStore holds a token
 * when invoke runs. With no token, it launches an effect that calls the injected needsLogin
 * callback. With a token, it shows VerificationScreen. Each branch runs in its own replace group
 * with a different key. When the branch changes, the other branch's slots, including the
 * remembered effect lambda and its running effect, are removed from the composition.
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
import id.alberix.desa.ui.VerificationScreen
import kotlinx.coroutines.CoroutineScope

/**
 * needsLogin is the only outside dependency; the navigation controller is not used here.
 */
internal class VerificationRoute(
    private val needsLogin: () -> Unit,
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
            traceEventStart(709020253, 0, -1, "id.alberix.desa.DesaRoot.<anonymous>.<anonymous>.<anonymous>.<anonymous> (MainActivity.kt:327)")
        }
        // The token is read directly on each invocation, not through remembered state.
        if (TokenStore.token == null) {
            composer.startReplaceGroup(215461008)
            composer.startReplaceGroup(-1101426987)
            var remembered = composer.rememberedValue()
            // Remembered with no keys, so the lambda is created once per time this branch enters
            // the composition. It reads needsLogin through this instance when it runs.
            if (remembered == Composer.Empty) {
                // Without a stored token the user is sent to the login flow
                val redirect: suspend CoroutineScope.() -> Unit = @DontMemoize { needsLogin() }
                remembered = redirect
                composer.updateRememberedValue(remembered)
            }
            @Suppress("UNCHECKED_CAST")
            val effect = remembered as suspend CoroutineScope.() -> Unit
            composer.endReplaceGroup()
            // The Unit key means the effect starts once when the branch enters composition and is
            // not restarted by recomposition. It is cancelled if the branch leaves because a token
            // appears.
            LaunchedEffect(Unit, effect)
            composer.endReplaceGroup()
        } else {
            composer.startReplaceGroup(215542817)
            VerificationScreen()
            composer.endReplaceGroup()
        }
        if (isTraceInProgress()) {
            traceEventEnd()
        }
    }
}

package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import java.util.WeakHashMap

/**
 * Stand-in for androidx.activity.compose.setContent. It keeps the content on the activity, wrapped as
 * the activity's window shows it: the activity as LocalContext, LocalLifecycleOwner and
 * LocalViewModelStoreOwner, over an opaque background. A host (a compose UI test, the start) composes it.
 */
private val contents = WeakHashMap<ComponentActivity, @Composable () -> Unit>()

/**
 * parent is ignored here. The real setContent uses it as the composition's parent.
 */
fun ComponentActivity.setContent(
    parent: CompositionContext? = null,
    content: @Composable () -> Unit,
) {
    val activity = this
    contents[this] = {
        CompositionLocalProvider(
            LocalContext provides activity,
            LocalLifecycleOwner provides activity,
            LocalViewModelStoreOwner provides activity,
        ) {
            Box(Modifier.fillMaxSize().background(Color.White)) { content() }
        }
    }
}

/** The content last given to [setContent] on this activity, or null. */
val ComponentActivity.storedContent: (@Composable () -> Unit)?
    get() = contents[this]

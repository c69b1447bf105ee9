package androidx.compose.ui.platform

import androidx.compose.runtime.staticCompositionLocalOf

/** Stand-in: desktop Compose has no LocalContext; this one has the Android one's name and type. */
val LocalContext = staticCompositionLocalOf<android.content.Context> { error("CompositionLocal LocalContext not present") }

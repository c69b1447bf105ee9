package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavBackStackEntry
import id.alberix.desa.ui.LocationScreen

/** Reads its "id" from its own back stack entry, which the NavHost provides as the lifecycle owner. */
@Composable
internal fun LocationRoute(needsLogin: () -> Unit) {
    // Throws ClassCastException when composed where the lifecycle owner is not a back stack entry.
    val entry = LocalLifecycleOwner.current as NavBackStackEntry
    LocationScreen(entry.arguments?.getLong("id") ?: 0L, needsLogin)
}

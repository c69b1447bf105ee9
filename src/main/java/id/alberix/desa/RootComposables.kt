/*
 * Supplies the top-bar notifications icon and several navigation destination bodies as composable
 * lambda values. Each route lambda has the NavHost content signature, so DesaRoot calls it
 * directly with its AnimatedContentScope and back stack entry. Only the news and order lambdas
 * read a path argument from the entry. The other route lambdas ignore the entry and show a screen
 * with no arguments.
 */
package id.alberix.desa

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import id.alberix.desa.ui.ApbdesScreen
import id.alberix.desa.ui.CadreStatsScreen
import id.alberix.desa.ui.CourierRecScreen
import id.alberix.desa.ui.DomicileQueueScreen
import id.alberix.desa.ui.NewsDetailScreen
import id.alberix.desa.ui.NonpermanentScreen
import id.alberix.desa.ui.OrderDetailScreen

object RootComposables {
  internal val notificationsIcon: @Composable () -> Unit = {
    Icon(Icons.Filled.Notifications, contentDescription = "Notifikasi")
  }

  /**
   * If the arguments Bundle or the "slug" key is absent, NewsDetailScreen receives an empty
   * string.
   */
  internal val newsRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    NewsDetailScreen(entry.arguments?.getString("slug") ?: "")
  }

  internal val apbdesRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    ApbdesScreen()
  }

  /**
   * Bundle.getLong gives 0 for a missing key. The 0L fallback applies only when the arguments
   * Bundle itself is null.
   */
  internal val orderRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    OrderDetailScreen(entry.arguments?.getLong("id") ?: 0L)
  }

  internal val officialDomicileRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DomicileQueueScreen()
  }

  internal val nonpermanentRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    NonpermanentScreen()
  }

  internal val courierRecRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CourierRecScreen()
  }

  internal val cadreStatsRoute: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    CadreStatsScreen()
  }
}

/*
 * Groups a route with its display label and icon, as one bottom-bar entry.
 */
package id.alberix.desa

import androidx.compose.ui.graphics.vector.ImageVector

data class Tab(val route: String, val label: String, val icon: ImageVector)

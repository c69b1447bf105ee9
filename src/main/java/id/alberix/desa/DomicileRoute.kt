/*
 * Shows the resident's domicile list, and creating a new request opens the domicile form route.
 */
package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import id.alberix.desa.ui.DomicileScreen

@Composable
internal fun DomicileRoute(nav: NavHostController) {
    DomicileScreen(onCreateNew = { nav.navigate("domicile-form") })
}

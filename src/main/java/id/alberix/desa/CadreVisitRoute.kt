/*
 * Opens the posyandu visit form with ids from the current back stack arguments, passing a
 * correction id only when one is set, and pops back once the form is done.
 */
package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import id.alberix.desa.ui.CadreVisitScreen

/** Form kunjungan posyandu; correctId 0 berarti kunjungan baru. */
@Composable
internal fun CadreVisitRoute(nav: NavHostController) {
    val args = nav.currentBackStackEntry?.arguments
    // Bundle.getLong gives 0 for an absent key, so a missing correctId is treated like 0 and
    // becomes null, which means a new visit.
    CadreVisitScreen(
        postId = args?.getLong("postId") ?: 0L,
        participantId = args?.getLong("participantId") ?: 0L,
        correctVisitId = args?.getLong("correctId")?.takeIf { it != 0L },
        onDone = { nav.popBackStack() },
    )
}

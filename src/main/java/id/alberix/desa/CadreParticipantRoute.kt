/*
 * Shows the posyandu participant screen for the post and participant taken from the current back
 * stack entry, then routes to the visit form with the visit id the screen reports.
 */
package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import id.alberix.desa.ui.CadreParticipantScreen

/** Peserta posyandu; kunjungan baru dibuka dengan correctId 0, koreksi dengan id kunjungannya. */
@Composable
internal fun CadreParticipantRoute(nav: NavHostController) {
    val args = nav.currentBackStackEntry?.arguments
    val postId = args?.getLong("postId") ?: 0L
    val participantId = args?.getLong("participantId") ?: 0L
    // For example post 3, participant 7 and visit 0 open cadre-visit/3/7/0.
    CadreParticipantScreen(postId, participantId) { visitId -> nav.navigate("cadre-visit/$postId/$participantId/$visitId") }
}

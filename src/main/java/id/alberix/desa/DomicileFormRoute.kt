package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import id.alberix.desa.ui.DomicileForm

/** Setelah terkirim, kembali ke daftar Domisili Saya. */
@Composable
internal fun DomicileFormRoute(nav: NavHostController) {
    // Pops only this form; no new list entry is pushed.
    DomicileForm(onDone = { nav.popBackStack() })
}

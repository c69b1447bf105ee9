package id.alberix.desa

import androidx.compose.runtime.Composable
import androidx.navigation.NavHostController
import id.alberix.desa.ui.LetterForm

/** Setelah terkirim, kembali ke daftar Surat Saya. */
@Composable
internal fun LetterFormRoute(nav: NavHostController) {
    LetterForm(onDone = { nav.popBackStack() })
}

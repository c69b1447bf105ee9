/*
 * UI tests of the Posyandu cadre screens, each signed in as the cadre account. openPost opens the
 * post from the account screen and register fills and sends the participant form, so openPost
 * comes first. Results are read from the screen text: an unknown NIK is refused and a known one is
 * registered, a search narrows the list, a visit is recorded and then corrected, and a month shows
 * its visit totals.
 */
package id.alberix.desa

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import id.alberix.desa.data.Repo
import kotlinx.coroutines.runBlocking
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class CadreTest : AppTest() {
    /** Scrolls the form to [text] first: a tap outside the window is lost. */
    private fun ComposeUiTest.tapScrolled(text: String) { waitText(text); onNodeWithText(text).performScrollTo().performClick() }

    private fun ComposeUiTest.openPost() {
        openFromAccount("Verifikasi kader Posyandu")
        tap("Posyandu Melati")
    }

    /**
     * The NIK is replaced, not typed in, so the field holds exactly this number even if an earlier
     * attempt left text in it.
     */
    private fun ComposeUiTest.register(nik: String) {
        tap("Daftarkan peserta")
        onNodeWithText("NIK").performTextReplacement(nik)
        tap("Lansia")
        tap("Daftarkan")
    }

    @Test
    fun searchAndRegisterByNik() {
        signIn("kader@desa.test", "kader123")
        app {
            openPost()
            register("3203019999999999")
            waitText("NIK tidak ditemukan di data penduduk.")
            register("3203010107450007")
            waitText("Peserta terdaftar.")
            onNodeWithText("Cari nama / NIK").performTextInput("karto")
            tap("Cari")
            // The other participant's name has to disappear first, which proves the filter ran;
            // looking only for the match would also pass on the unfiltered list.
            waitFor("search to drop AISYAH") { onAllNodesWithText("AISYAH PUTRI").fetchSemanticsNodes().isEmpty() }
            waitText("KARTO WIRYO")
        }
    }

    @Test
    fun visitIsRecordedThenCorrected() {
        signIn("kader@desa.test", "kader123")
        app {
            openPost()
            tap("AISYAH PUTRI")
            tap("Catat kunjungan")
            onNodeWithText("Berat badan (kg)").performTextInput("9.6")
            onNodeWithText("Tinggi badan (cm)").performTextInput("77")
            tapScrolled("Simpan kunjungan")
            waitText("Riwayat kunjungan")
            waitText("9.6")
            waitText("Koreksi")
            // Index 0 takes the first Koreksi button in the visit history.
            onAllNodesWithText("Koreksi")[0].performClick()
            waitText("Koreksi kunjungan tanggal 20")
            onNodeWithText("Berat badan (kg)").performTextReplacement("9.8")
            tapScrolled("Simpan koreksi")
            waitText("Riwayat kunjungan")
            waitText("9.8")
            // The old weight has to go away, which shows the correction replaced the visit rather
            // than adding a second entry.
            waitFor("old weight to go") { onAllNodesWithText("9.6").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun monthStatisticsCountVisits() {
        signIn("kader@desa.test", "kader123")
        // The visit is recorded through Repo before the UI opens. The expected totals, 2 visits
        // and 1 participant, count this visit together with another one the server already holds
        // for the same participant in that month.
        runBlocking { Repo.cadreRecordVisit(1, 1, mapOf("visit_date" to "2026-11-20", "berat_badan_kg" to "9.0")) }
        app {
            openFromAccount("Verifikasi kader Posyandu")
            tap("Rekap bulanan")
            onNodeWithText("Bulan (YYYY-MM)").performTextReplacement("2026-11")
            tap("Tampilkan")
            waitText("Total visits: 2")
            waitText("Participants visited: 1")
        }
    }
}

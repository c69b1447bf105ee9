package id.alberix.desa

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import id.alberix.desa.data.Repo
import kotlinx.coroutines.runBlocking
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class CadreTest : AppTest() {
    private fun ComposeUiTest.tap(text: String) { waitText(text); onNodeWithText(text).performClick() }

    private fun ComposeUiTest.openPost() {
        onNodeWithContentDescription("Akun").performClick()
        waitText("Data Identitas")
        onNode(hasScrollAction()).performScrollToNode(hasText("Verifikasi kader Posyandu"))
        onNodeWithText("Verifikasi kader Posyandu").performClick()
        tap("Posyandu Melati")
    }

    private fun ComposeUiTest.register(nik: String) {
        tap("Daftarkan peserta")
        onNodeWithText("NIK").performTextInput(nik)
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
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("AISYAH PUTRI").fetchSemanticsNodes().isEmpty() }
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
            tap("Simpan kunjungan")
            waitText("9.6")
            onAllNodesWithText("Koreksi")[0].performClick()
            waitText("Koreksi kunjungan tanggal 20")
            onNodeWithText("Berat badan (kg)").performTextReplacement("9.8")
            tap("Simpan koreksi")
            waitText("9.8")
            waitUntil(timeoutMillis = 10_000) { onAllNodesWithText("9.6").fetchSemanticsNodes().isEmpty() }
        }
    }

    @Test
    fun monthStatisticsCountVisits() {
        signIn("kader@desa.test", "kader123")
        runBlocking { Repo.cadreRecordVisit(1, 1, mapOf("visit_date" to "2026-11-20", "berat_badan_kg" to "9.0")) }
        app {
            onNodeWithContentDescription("Akun").performClick()
            waitText("Data Identitas")
            onNode(hasScrollAction()).performScrollToNode(hasText("Verifikasi kader Posyandu"))
            onNodeWithText("Verifikasi kader Posyandu").performClick()
            tap("Rekap bulanan")
            onNodeWithText("Bulan (YYYY-MM)").performTextReplacement("2026-11")
            tap("Tampilkan")
            waitText("Total visits: 2")
            waitText("Participants visited: 1")
        }
    }
}

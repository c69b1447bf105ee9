package id.alberix.desa

import android.os.Environment
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class OfficialsTest : AppTest() {
    private fun ComposeUiTest.openFromAccount(label: String) {
        onNodeWithContentDescription("Akun").performClick()
        waitText("Data Identitas")
        onNode(hasScrollAction()).performScrollToNode(hasText(label))
        onNodeWithText(label).performClick()
    }

    private fun ComposeUiTest.tap(text: String) { waitText(text); onNodeWithText(text).performClick() }

    /** Rudi (the resident behind the seeded requests) opens [shortcut] on Beranda and sees [text]. */
    private fun residentSees(shortcut: String, text: String) {
        signIn("rudi@desa.test", "rudi1234")
        app { tap(shortcut); waitText(text) }
    }

    @Test
    fun requestIsPreparedSignedApprovedAndPdfSaved() {
        signIn("kades@desa.test", "kades123")
        app { activity ->
            openFromAccount("Surat desa (tanda tangan)")
            tap("Siapkan naskah")
            tap("470 · Kependudukan")
            onNodeWithText("Perihal").performTextInput("Keterangan Tidak Mampu")
            onNodeWithText("Isi surat").performTextInput("Warga tersebut benar kurang mampu.")
            tap("Simpan naskah")
            tap("Keterangan Tidak Mampu")
            onNodeWithText("Jabatan penanda tangan").performTextInput("Kepala Desa")
            tap("Tetapkan saya sebagai penanda tangan")
            waitText("H. Ahmad Fauzi (Kepala Desa)")
            tap("Setujui & tandatangani")
            tap("Naskah sudah ditandatangani basah")
            tap("Ya, lanjut")
            tap("Simpan PDF")
            waitText("PDF tersimpan")
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.cacheDir
            val pdf = dir.listFiles()!!.single { it.name.startsWith("Surat-470-") }
            assertEquals("%PDF", String(pdf.readBytes().copyOf(4)))
        }
    }

    @Test
    fun rejectionNoteReachesResident() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Surat desa (tanda tangan)")
            tap("Surat Keterangan Usaha")
            onNodeWithText("Catatan penolakan").performTextInput("Lampirkan foto usaha")
            tap("Tolak surat")
            waitText("Ditolak")
        }
        residentSees("Surat Saya", "Lampirkan foto usaha")
    }

    @Test
    fun domicileApprovalShowsInDomisiliSaya() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Rekomendasi domisili warga")
            tap("Tinjau")
            tap("Kirim keputusan")
            waitText("Keputusan tersimpan.")
        }
        residentSees("Domisili", "Disetujui")
    }

    @Test
    fun identityDecisionNeedsChecks() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Verifikasi identitas warga")
            tap("RUDI HARTONO")
            tap("Kirim telaah")
            waitText("Pemeriksaan dokumen wajib dicentang.")
            tap("Dokumen sudah diperiksa")
            tap("Wajah sudah dicocokkan")
            tap("Kirim telaah")
            waitText("Telaah tersimpan")
        }
        assertEquals("verified", server.db.t("users").single { it["id"] == 8L }["identity_status"])
    }

    @Test
    fun nonpermanentRecordIsReviewed() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Pendatang non-permanen")
            tap("Tinjau")
            tap("Tolak")
            onNodeWithText("Catatan").performTextInput("Belum lapor RT")
            tap("Kirim keputusan")
            waitText("Keputusan tersimpan.")
        }
        assertEquals("rejected", server.db.t("nonpermanent").single { it["id"] == 1L }["status"])
    }

    @Test
    fun courierApplicantIsRecommended() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Rekomendasi kartu kurir RW")
            tap("Tinjau")
            tap("Kirim keputusan")
            waitText("Rekomendasi tersimpan.")
            waitText("Tidak ada pengajuan kurir.")
        }
        assertEquals("approved", server.db.t("courier_profiles").single { it["id"] == 2L }["status"])
    }
}

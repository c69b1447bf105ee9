/*
 * UI tests of the village officials' review screens, signed in as the village head account. Each
 * test walks one workflow: drafting, signing, approving and saving a letter as PDF; rejecting a
 * letter; and deciding on domicile, identity, non-permanent resident and courier applications.
 * Outcomes are checked on screen, in the server's tables, or by signing in as the resident
 * afterwards. type, tick and residentSees wrap steps that repeat across tests.
 */
package id.alberix.desa

import android.os.Environment
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class OfficialsTest : AppTest() {
    /** Types into the field labelled [label] once the screen has loaded it. */
    private fun ComposeUiTest.type(label: String, text: String) { waitText(label); onNodeWithText(label).performTextInput(text) }

    /** Ticks the checkbox in the row of [label] (the label itself does not toggle it). */
    private fun ComposeUiTest.tick(label: String) {
        waitText(label)
        // The checkbox and its label are separate nodes, so the label's vertical centre is used to
        // find the box on the same row.
        val y = onNodeWithText(label).fetchSemanticsNode().boundsInRoot.center.y
        val boxes = onAllNodes(isToggleable())
        // The first box in semantics order whose top-to-bottom range contains that centre is
        // clicked, so the label has to share a row with its box.
        boxes[boxes.fetchSemanticsNodes().indexOfFirst { y in it.boundsInRoot.top..it.boundsInRoot.bottom }].performClick()
    }

    /** Rudi (the resident behind the seeded requests) opens [shortcut] on Beranda and sees [text]. */
    private fun residentSees(shortcut: String, text: String) {
        signIn("rudi@desa.test", "rudi1234")
        app { tap(shortcut); waitText(text) }
    }

    @Test
    fun requestIsPreparedSignedApprovedAndPdfSaved() {
        signIn("kades@desa.test", "kades123")
        // The activity is needed afterwards to find the folder the PDF was written to.
        app { activity ->
            openFromAccount("Surat desa (tanda tangan)")
            tap("Siapkan naskah")
            tap("470 · Kependudukan")
            onNodeWithText("Perihal").performTextInput("Keterangan Tidak Mampu")
            onNodeWithText("Isi surat").performTextInput("Warga tersebut benar kurang mampu.")
            tap("Simpan naskah")
            tap("Keterangan Tidak Mampu")
            type("Jabatan penanda tangan", "Kepala Desa")
            tap("Tetapkan saya sebagai penanda tangan")
            // Naming the signer makes the signatory line with name and title appear.
            waitText("H. Ahmad Fauzi (Kepala Desa)")
            tap("Setujui & tandatangani")
            // The wet-signature confirmation has to be ticked before Ya, lanjut continues.
            tick("Naskah sudah ditandatangani basah")
            tap("Ya, lanjut")
            tap("Simpan PDF")
            waitText("PDF tersimpan")
            // The test looks in the app's external Downloads folder, falling back to the cache
            // folder when getExternalFilesDir returns null.
            val dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: activity.cacheDir
            // Exactly one file has to start with Surat-470-, the classification code chosen above.
            val pdf = dir.listFiles()!!.single { it.name.startsWith("Surat-470-") }
            // copyOf(4) takes the first four bytes, which have to read %PDF.
            assertEquals("%PDF", String(pdf.readBytes().copyOf(4)))
        }
    }

    @Test
    fun rejectionNoteReachesResident() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Surat desa (tanda tangan)")
            tap("Surat Keterangan Usaha")
            // The note is typed before rejecting, so the rejection carries it.
            type("Catatan penolakan", "Lampirkan foto usaha")
            tapInList("Tolak surat")
            waitText("Ditolak")
        }
        // The note reaches Rudi as a notification (Surat Saya shows only the status).
        signIn("rudi@desa.test", "rudi1234")
        app {
            onNodeWithContentDescription("Notifikasi", useUnmergedTree = true).performClick()
            waitText("Lampirkan foto usaha")
        }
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
        // The resident's Domisili screen has to show the approved status after the decision.
        residentSees("Domisili", "Disetujui")
    }

    @Test
    fun identityDecisionNeedsChecks() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Verifikasi identitas warga")
            tap("RUDI HARTONO")
            // The first send, with nothing ticked, has to be refused with the document-check
            // message.
            tapInList("Kirim telaah")
            waitText("Pemeriksaan dokumen wajib dicentang.")
            tick("Dokumen sudah diperiksa")
            tick("Wajah sudah dicocokkan")
            tapInList("Kirim telaah")
            waitText("Telaah tersimpan")
        }
        // User 8, the applicant opened above, is marked verified on the server.
        assertEquals("verified", server.db.table("users").single { it["id"] == 8L }["identity_status"])
    }

    @Test
    fun nonpermanentRecordIsReviewed() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Pendatang non-permanen")
            tap("Tinjau")
            // Tolak and a Catatan chosen before sending make the stored status rejected.
            tap("Tolak")
            onNodeWithText("Catatan").performTextInput("Belum lapor RT")
            tap("Kirim keputusan")
            waitText("Keputusan tersimpan.")
        }
        assertEquals("rejected", server.db.table("nonpermanent").single { it["id"] == 1L }["status"])
    }

    @Test
    fun courierApplicantIsRecommended() {
        signIn("kades@desa.test", "kades123")
        app {
            openFromAccount("Rekomendasi kartu kurir RW")
            tap("Tinjau")
            tap("Kirim keputusan")
            waitText("Rekomendasi tersimpan.")
            // The list empties after the decision, so this was the only pending courier
            // application.
            waitText("Tidak ada pengajuan kurir.")
        }
        assertEquals("approved", server.db.table("courier_profiles").single { it["id"] == 2L }["status"])
    }
}

/*
 * UI tests of the account area, run under Robolectric against the backend that AppTest starts
 * before each test. Each test signs in through Repo with a seeded resident or official account,
 * opens the Akun tab and finds screens by their visible text. They then check what is shown, what
 * the activity started, the TokenStore, or the rows in server.db that the app's calls changed.
 * Helpers come from AppTest: app() starts a new MainActivity for each block, openFromAccount
 * scrolls to a button and taps it, and waitText fails after its timeout.
 */
package id.alberix.desa

import android.content.Intent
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
import id.alberix.desa.data.DEFAULT_WEB_URL
import id.alberix.desa.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
class AccountTest : AppTest() {
    /**
     * A substring match, so gone("Pengurus Desa") is false if any node contains that text anywhere
     * in its label.
     */
    private fun ComposeUiTest.gone(text: String) = onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isEmpty()

    @Test
    fun akunShowsResidentDetailsWithoutAdminActions() {
        signIn("warga@desa.test", "warga123")
        app {
            onNodeWithContentDescription("Akun", useUnmergedTree = true).performClick()
            waitText("Siti Aminah")
            waitText("Krajan")
            // Scrolling to Logout first moves the screen down to the lower entries, so the absence
            // check covers that part of the list too.
            onNode(hasScrollAction()).performScrollToNode(hasText("Logout"))
            // A resident account must not see any of the three official-only entries.
            assertTrue(gone("Pengurus Desa") && gone("Surat desa (tanda tangan)") && gone("Buka web desa"))
        }
    }

    @Test
    fun officialSeesAdminActionsAndOpensVillageWeb() {
        signIn("kades@desa.test", "kades123")
        app { activity ->
            onNodeWithContentDescription("Akun", useUnmergedTree = true).performClick()
            waitText("Data Identitas")
            // Scrolls to each official entry before asserting or tapping it, because the tap is
            // made on the node found by text.
            onNode(hasScrollAction()).performScrollToNode(hasText("Surat desa (tanda tangan)"))
            waitText("Kepala Desa")
            onNode(hasScrollAction()).performScrollToNode(hasText("Buka web desa"))
            onNodeWithText("Buka web desa").performClick()
            // Robolectric records the started intent instead of opening a browser; if none was
            // started, nextStartedActivity is null and reading action fails the test.
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            // The link opened is the default web address constant, compared as the intent's data
            // string.
            assertEquals(DEFAULT_WEB_URL, started.dataString)
        }
    }

    @Test
    fun logoutReturnsToLoginAndClearsSession() {
        signIn("warga@desa.test", "warga123")
        app {
            openFromAccount("Logout")
            waitText("Masuk dengan Google")
            // Reaching the login screen is not enough: the stored token must also be null after
            // logout.
            assertNull(TokenStore.token)
        }
    }

    /**
     * Two app blocks each build a fresh MainActivity, so the second screen is reached from a new
     * start of the app.
     */
    @Test
    fun dataPribadiAndKartuKeluargaShowSeededResident() {
        signIn("warga@desa.test", "warga123")
        app {
            openFromAccount("Profil Penduduk")
            waitText("Data Kependudukan")
            // The values waited for are seeded data of the signed-in resident.
            waitText("3203014506880001")
            waitText("Alamat Terdaftar")
        }
        app {
            openFromAccount("Keluarga")
            waitText("Dusun Krajan · RT 001/RW 001")
            waitText("AISYAH PUTRI")
            waitText("SITI AMINAH (Anda)")
        }
    }

    @Test
    fun contactSaveIsShownAfterReload() {
        signIn("warga@desa.test", "warga123")
        app {
            openFromAccount("Data Mandiri")
            waitText("Pekerjaan utama")
            // performTextReplacement swaps the field's whole text instead of appending to it.
            onNodeWithText("Pekerjaan utama").performTextReplacement("Guru honorer")
            onNodeWithText("Kirim pengajuan ke admin").performClick()
            waitText("Pengajuan terkirim")
            onNodeWithText("Log").performClick()
            // The Log tab must show the submitted value as the "after" state of the change.
            waitText("Sesudah — Pekerjaan utama: Guru honorer")
        }
        // Checks the resident row in the server's database, not just the screen text.
        assertEquals("Guru honorer", server.db.table("residents").single { it["nik"] == "3203014506880001" }["pekerjaan"])
    }

    @Test
    fun educationBusinessAndPropertyAreAddedAndDeleted() {
        signIn("warga@desa.test", "warga123")
        app {
            openFromAccount("Data Mandiri")
            // Adds one entry in the given tab, closes the form and deletes that entry again; shown
            // is the text by which the entry appears in the list.
            fun addAndDelete(tab: String, field: String, value: String, shown: String) {
                onNodeWithText(tab).performClick()
                onNodeWithText("+ Tambah").performClick()
                onNodeWithText(field).performTextInput(value)
                // A business also needs a sector before it can be saved.
                if (tab == "Usaha") onNodeWithText("Sektor").performTextInput("Kuliner")
                onNodeWithText("Simpan").performClick()
                waitText("Simpan")
                // closing the form brings the list's new last item into view
                onNodeWithText("Tutup").performClick()
                waitText(shown)
                // After the tap on index before - 1, the new entry's Hapus button, one more Hapus
                // node appears at index before. For example, with 3 buttons, index 2 is tapped and
                // then index 3.
                val before = onAllNodesWithText("Hapus").fetchSemanticsNodes().size
                onAllNodesWithText("Hapus")[before - 1].performClick()
                onAllNodesWithText("Hapus")[before].performClick()
                // The entry counts as deleted only once no node contains its text.
                waitFor("$shown gone") { gone(shown) }
            }
            addAndDelete("Pendidikan", "Jurusan", "Teknik Sipil", "Teknik Sipil")
            addAndDelete("Usaha", "Nama usaha", "Katering Bu Siti", "Katering Bu Siti")
            // A property is listed with its unit, so the typed 321.5 is looked for as "321.5 m²".
            addAndDelete("Properti", "Luas (m²)", "321.5", "321.5 m²")
        }
        val u = server.db.table("users").single { it["email"] == "warga@desa.test" }
        // Each of the three lists has one entry at the end, so the added entries were removed and
        // the seeded entries stayed.
        assertEquals(listOf(1, 1, 1), listOf("educations", "businesses", "properties").map { (u[it] as List<*>).size })
    }

    @Test
    fun businessWithoutNameIsRefused() {
        signIn("warga@desa.test", "warga123")
        app {
            openFromAccount("Data Mandiri")
            onNodeWithText("Usaha").performClick()
            onNodeWithText("+ Tambah").performClick()
            onNodeWithText("Sektor").performTextInput("Kuliner")
            onNodeWithText("Simpan").performClick()
            // Saving without a name must show the required-name message.
            waitText("Nama usaha wajib diisi.")
        }
        // The business count stays at the single seeded entry, so the refused form wrote nothing.
        assertEquals(1, (server.db.table("users").single { it["email"] == "warga@desa.test" }["businesses"] as List<*>).size)
    }

    @Test
    fun posyanduKeluargaListsChildren() {
        signIn("warga@desa.test", "warga123")
        app {
            // The label must match the button text exactly, emoji included.
            openFromAccount("🩺 Posyandu Keluarga (lihat data keluarga)")
            waitText("Keluarga KK 3203010101010001")
            waitText("Terdaftar di Posyandu Melati")
            waitText("Belum terdaftar")
        }
    }

    @Test
    fun whatsAppCodeWrongThenRightVerifies() {
        signIn("warga@desa.test", "warga123")
        app {
            openFromAccount("Verifikasi WhatsApp")
            tap("Mulai Verifikasi")
            waitText("Kode OTP (6 digit)")
            // A code of all zeros is entered to reach the wrong-code message first.
            onNodeWithText("Kode OTP (6 digit)").performTextInput("000000")
            onNodeWithText("Konfirmasi Kode").performClick()
            waitText("Kode OTP salah.")
            // The real code is read from the server for the resident's number; !! fails the test
            // if no code was sent.
            onNodeWithText("Kode OTP (6 digit)").performTextReplacement(server.lastWhatsAppCode("+6281234560001")!!)
            onNodeWithText("Konfirmasi Kode").performClick()
            waitText("Nomor WhatsApp Anda telah terverifikasi")
        }
        // Verification must also be stored on the user row as phone_verified = true.
        assertEquals(true, server.db.table("users").single { it["email"] == "warga@desa.test" }["phone_verified"])
    }
}

/*
 * UI tests of the bottom tabs and the top bar. tab clicks a bottom tab by matching only selectable
 * nodes. waitTitle matches the same text only outside tabs and scrollable content, so a tab label
 * or body text that repeats the title cannot end the wait early. The tests check each tab's title
 * and a line of its content, back navigation from linked screens, and that the Akun tab leads to
 * login in demo mode.
 */
package id.alberix.desa

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class NavigationTest : AppTest() {
    /**
     * isSelectable picks the tab itself, not a title with the same label, which several screens
     * have.
     */
    private fun ComposeUiTest.tab(label: String) = onNode(hasText(label) and isSelectable()).performClick()

    /** Waits for the top bar's title: a text that is neither a bottom tab nor in a screen's scrolling content. */
    private fun ComposeUiTest.waitTitle(title: String) = waitFor("title $title") {
        onAllNodes(hasText(title) and !isSelectable() and !hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun everyTabOpensItsScreenUnderItsTitle() {
        signIn("warga@desa.test", "warga123")
        app {
            // Each triple holds the tab label, the top bar title and a text its screen shows;
            // Beranda is visited last, after the other tabs.
            listOf(
                Triple("Pasar", "Pasar Warga", "Warung Bu Rina"),
                Triple("Pesanan", "Pesanan", "Belum ada pesanan."),
                Triple("Kurir", "Kurir Desa", "Anda belum terdaftar sebagai kurir."),
                Triple("Akun", "Akun Saya", "warga@desa.test"),
                Triple("Beranda", "Desa Alberix", "Selamat datang, Siti Aminah"),
            ).forEach { (label, title, text) ->
                tab(label)
                waitTitle(title)
                waitText(text)
            }
        }
    }

    @Test
    fun linkedDestinationsOpenAndBackReturns() {
        signIn("warga@desa.test", "warga123")
        app {
            tab("Akun")
            waitText("Profil Penduduk")
            // The entry is scrolled into view first, since it may sit below the visible part of
            // the account screen.
            onNodeWithText("Profil Penduduk").performScrollTo().performClick()
            waitTitle("Data Pribadi")
            waitText("Profil Saya")
            // Each Kembali has to land back under the Akun Saya title.
            onNodeWithContentDescription("Kembali").performClick()
            waitTitle("Akun Saya")
            onNodeWithContentDescription("Notifikasi").performClick()
            waitTitle("Notifikasi")
            waitText("Belum ada pesan layanan.")
            onNodeWithContentDescription("Kembali").performClick()
            waitTitle("Akun Saya")
        }
    }

    @Test
    fun tokenGatedDestinationWithoutTokenReturnsToLogin() = app {
        onNodeWithText("Lihat-lihat tanpa akun (demo)").performClick()
        waitTitle("Desa Alberix")
        tab("Akun")
        waitText("Kata sandi")
        onNodeWithText("Masuk").assertExists()
    }
}

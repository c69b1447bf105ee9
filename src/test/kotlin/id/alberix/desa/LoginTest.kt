/*
 * UI tests of the sign-in screen: password login, registration, Google sign-in through a device
 * account set on CredentialManager, and demo browsing without an account. The tests drive the app
 * without calling signIn first. They check the outcome on screen and in TokenStore or the server's
 * users table.
 */
package id.alberix.desa

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.credentials.CredentialManager
import id.alberix.desa.data.TokenStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class LoginTest : AppTest() {
    @Test
    fun wrongPasswordShowsServerMessageThenLoginReachesBeranda() = app {
        onNodeWithText("Email").performTextInput("warga@desa.test")
        onNodeWithText("Kata sandi").performTextInput("salah")
        onNodeWithText("Masuk").performClick()
        waitText("Email atau kata sandi salah.")
        // A refused login stores no token.
        assertNull(TokenStore.token)
        // Only the password is replaced, so the second attempt reuses the email typed before.
        onNodeWithText("Kata sandi").performTextReplacement("warga123")
        onNodeWithText("Masuk").performClick()
        waitText("Selamat datang, Siti Aminah")
        waitText("Sukamaju")
    }

    @Test
    fun registerRefusesMismatchThenSignsIn() = app {
        onNodeWithText("Belum punya akun? Daftar").performClick()
        onNodeWithText("Nama lengkap").performTextInput("Wati Sulastri")
        onNodeWithText("Nomor WhatsApp").performTextInput("081299990000")
        onNodeWithText("Kata sandi (min. 12 karakter)").performTextInput("rahasia-desa-1")
        onNodeWithText("Ulangi kata sandi").performTextInput("rahasia-desa-2")
        // The mismatch message appears before any submit, and the button stays disabled until both
        // passwords match.
        waitText("Kata sandi dan ulangannya belum sama.")
        onNodeWithText("Daftar & Masuk").assertIsNotEnabled()
        onNodeWithText("Ulangi kata sandi").performTextReplacement("rahasia-desa-1")
        onNodeWithText("Daftar & Masuk").performClick()
        waitText("Selamat datang, Wati Sulastri")
        // The row found by the entered phone number has to carry the entered name.
        assertEquals("Wati Sulastri", server.db.table("users").single { it["phone"] == "081299990000" }["name"])
    }

    @Test
    fun googleAccountOnDeviceSignsIn() {
        // The device account is a static setting. The finally block clears it so later tests see
        // no Google account, even if this test fails.
        CredentialManager.deviceGoogleAccount = "warga@desa.test"
        try {
            app {
                onNodeWithText("Masuk dengan Google").performClick()
                waitText("Selamat datang, Siti Aminah")
            }
        } finally {
            CredentialManager.deviceGoogleAccount = null
        }
    }

    @Test
    fun demoOpensBerandaAndPasarButAccountNeedsLogin() = app {
        onNodeWithText("Lihat-lihat tanpa akun (demo)").performClick()
        waitText("Portal layanan digital desa")
        // The search runs over the unmerged tree, where the bottom tab's content description is
        // found.
        onNodeWithContentDescription("Pasar", useUnmergedTree = true).performClick()
        waitText("Warung Bu Rina")
        onNodeWithContentDescription("Akun", useUnmergedTree = true).performClick()
        waitText("Masuk dengan Google")
        // In demo mode the Akun tab leads to the login screen, and no token is left behind.
        assertNull(TokenStore.token)
    }
}

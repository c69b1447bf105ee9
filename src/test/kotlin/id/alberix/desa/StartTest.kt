/*
 * Checks that the app's application is DesaApp and that it opens on the email and password login
 * fields.
 */
package id.alberix.desa

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class StartTest : AppTest() {
    @Test
    fun freshInstallStartsOnTheLoginScreen() = app { activity ->
        assertTrue(activity.application is DesaApp)
        onNodeWithText("Email").assertExists()
        onNodeWithText("Kata sandi").assertExists()
    }
}

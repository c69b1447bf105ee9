package id.alberix.desa

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class NavigationTest : AppTest() {
    @Test
    fun explore() {
        signIn("warga@desa.test", "warga123")
        app {
            for (l in listOf("Beranda", "Pasar", "Pesanan", "Kurir", "Akun", "Notifikasi")) {
                onNodeWithContentDescription(l).performClick()
                waitForIdle(); Thread.sleep(1500); waitForIdle()
                println("=== $l")
                onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes().forEach { println("  " + it.config[SemanticsProperties.Text].joinToString(" ")) }
            }
        }
    }
}

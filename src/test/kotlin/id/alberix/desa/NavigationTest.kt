package id.alberix.desa

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class NavigationTest : AppTest() {
    private fun ComposeUiTest.dump(what: String) {
        waitForIdle(); Thread.sleep(1200); waitForIdle()
        val nodes = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
        val title = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text) and !isSelectable() and !hasAnyAncestor(hasScrollAction())).fetchSemanticsNodes().map { it.config[SemanticsProperties.Text].joinToString(" ") }
        println("=== $what -> [$title]")
        nodes.take(25).forEach { println("  " + it.config[SemanticsProperties.Text].joinToString(" ")) }
    }
    private fun ComposeUiTest.go(t: String) {
        val n = onAllNodes(hasText(t, substring = true) and hasClickAction()).onFirst()
        runCatching { onAllNodes(hasScrollAction()).onFirst().performScrollToNode(hasText(t, substring = true)) }
        runCatching { n.performScrollTo() }
        n.performClick(); dump(t)
    }
    private fun ComposeUiTest.tab(t: String) { onNode(hasText(t) and isSelectable()).performClick(); dump("tab $t") }
    private fun ComposeUiTest.back() { onNodeWithContentDescription("Kembali").performClick(); dump("back") }

    @Test
    fun exploreKades() {
        signIn("kades@desa.test", "kades123")
        app {
            tab("Akun")
            go("Surat desa (tanda tangan)"); go("Surat Keterangan Usaha Rudi"); back(); go("Siapkan naskah"); back(); back()
            go("Rekomendasi domisili warga"); back()
            go("Verifikasi identitas warga"); go("Rudi"); back(); back()
            go("Pendatang non-permanen"); back()
            go("Rekomendasi kartu kurir RW"); back()
        }
    }

    @Test
    fun exploreKader() {
        signIn("kader@desa.test", "kader123")
        app {
            tab("Akun")
            go("Verifikasi kader Posyandu"); go("Rekap"); back(); go("Melati"); go("AISYAH PUTRI"); go("Catat"); back(); back(); back()
        }
    }

    @Test
    fun noToken() {
        app {
            go("Lihat-lihat tanpa akun")
            tab("Pesanan")
        }
    }
}

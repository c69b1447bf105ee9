/*
 * UI tests of the marketplace for a signed-in resident and for demo mode. cart and qty read the
 * server's cart table directly. Each UI action is confirmed by polling that table with waitFor
 * before the next tap, and the totals on screen are checked alongside. Checkout is started from a
 * cart filled through Repo and checked against the orders table.
 */
package id.alberix.desa

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import id.alberix.desa.data.Repo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class MarketTest : AppTest() {
    private fun cart() = server.db.table("cart")
    /**
     * single fails unless the product has exactly one cart row. The quantity compares equal only
     * to a Double, so callers use 2.0, not 2.
     */
    private fun qty(product: Long) = cart().single { it["product_id"] == product }["quantity"]

    private fun ComposeUiTest.openPasar() {
        onNodeWithContentDescription("Pasar", useUnmergedTree = true).performClick()
        waitText("Warung Bu Rina")
    }

    @Test
    fun searchNarrowsLocations() {
        signIn("warga@desa.test", "warga123")
        app {
            openPasar()
            waitText("Kebun Sayur Pak Joko")
            onNodeWithText("Cari komoditas, lokasi, atau tautan").performTextInput("cabai")
            onNodeWithText("Cari").performClick()
            // The first location has to disappear, which proves the filter applied; the matching
            // location has to stay listed.
            waitFor("search") { onAllNodesWithText("Warung Bu Rina").fetchSemanticsNodes().isEmpty() }
            waitText("Kebun Sayur Pak Joko")
        }
    }

    @Test
    fun twoProductsInCartThenPlusMinusRemoveChangeServerCart() {
        signIn("warga@desa.test", "warga123")
        app {
            openPasar()
            onAllNodesWithText("Lihat komoditas")[0].performClick()
            waitText("Beras Pandan Wangi")
            onAllNodesWithText("Tambah ke keranjang")[0].performClick()
            // Each add is awaited on the server cart before the next tap, so the second product
            // shows up as its own row.
            waitFor("server cart") { cart().size == 1 }
            onAllNodesWithText("Tambah ke keranjang")[1].performClick()
            waitFor("server cart") { cart().size == 2 }
            onNodeWithContentDescription("Kembali").performClick()
            onNodeWithText("Lihat keranjang").performClick()
            waitText("Telur Ayam")
            waitText("Rp42.000")
            onAllNodesWithText("+")[0].performClick()
            waitFor("server cart") { qty(1) == 2.0 }
            // Rp42.000 for one of each, rising to Rp56.000 with two of product 1, puts product 1
            // at Rp14.000 and product 2 at Rp28.000. Rp28.000 is then the total left once product
            // 1 is removed.
            waitText("Rp56.000")
            // The button shows the Unicode minus sign, not the ASCII hyphen.
            onAllNodesWithText("\u2212")[0].performClick()
            waitFor("server cart") { qty(1) == 1.0 }
            onAllNodesWithText("Hapus")[0].performClick()
            waitFor("server cart") { cart().map { it["product_id"] } == listOf(2L) }
            waitText("Rp28.000")
        }
    }

    @Test
    fun checkoutWithDeliveryListsOrdersInPesananAndEmptiesCart() {
        signIn("warga@desa.test", "warga123")
        // Products 1 and 4 go into the cart through Repo before the UI opens, and this cart is
        // expected to yield two orders.
        runBlocking { Repo.cartAdd(1, 2.0); Repo.cartAdd(4, 1.0) }
        app {
            openPasar()
            onNodeWithText("Lihat keranjang").performClick()
            tap("Lanjut ke rincian")
            waitText("Kirim pesanan")
            // The second radio button is picked; the assertions below show it selects delivery.
            onAllNodes(SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.RadioButton))[1].performClick()
            onNodeWithText("Alamat pengantaran").performTextInput("Jl. Melati 7")
            onNodeWithText("Kirim pesanan").performClick()
            waitText("Pesanan saya")
            val orders = server.db.table("orders")
            assertEquals(2, orders.size)
            assertTrue(orders.all { it["delivery_method"] == "delivery" && it["delivery_address"] == "Jl. Melati 7" })
            // Each order's reference has to appear in the order list.
            orders.forEach { waitText(it["reference"].toString()) }
            assertTrue(cart().isEmpty())
        }
    }

    @Test
    fun addToCartInDemoModeLeadsToLogin() = app {
        onNodeWithText("Lihat-lihat tanpa akun (demo)").performClick()
        openPasar()
        onAllNodesWithText("Lihat komoditas")[0].performClick()
        waitText("Beras Pandan Wangi")
        // In demo mode the add leads to the login screen, and nothing reaches the server cart.
        onAllNodesWithText("Tambah ke keranjang")[0].performClick()
        waitText("Masuk dengan Google")
        assertTrue(cart().isEmpty())
    }
}

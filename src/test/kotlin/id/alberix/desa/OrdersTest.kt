/*
 * Drives orders end to end: each test makes an order on the server through Repo, then signs in as
 * buyer, seller or courier. It works the order through the app's screens inside app { }, and uses
 * Repo for the steps that are not under test. Checks read the order's record on the server, and
 * waitFor polls that record until a screen action has reached the server.
 */
package id.alberix.desa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import id.alberix.desa.data.Repo
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
class OrdersTest : AppTest() {
    /** The buyer's order of 2 kg rice (Rp28.000) from Warung Bu Rina, made through Repo; the server's record. */
    private fun order(method: String = "pickup", pay: String = "cod"): MutableMap<String, Any?> {
        signIn("warga@desa.test", "warga123")
        // single() fails the test unless checkout returns exactly one order; its reference is what
        // the orders list shows and what the record is found by.
        val ref = runBlocking { Repo.cartAdd(1, 2.0); Repo.checkout(method, "Jl. Melati 7", pay, "").single().reference }
        return server.db.table("orders").single { it["reference"] == ref }
    }

    private fun seller() = signIn("penjual@desa.test", "penjual123")

    /**
     * Opens the order from the Pesanan tab by its reference and returns only when the detail
     * screen is ready for the taps and scrolls that follow.
     */
    private fun ComposeUiTest.openOrder(o: Map<String, Any?>) {
        onNodeWithContentDescription("Pesanan", useUnmergedTree = true).performClick()
        waitText(o["reference"].toString())
        onNodeWithText(o["reference"].toString()).performClick()
        waitText("Total")
        // onNode(hasScrollAction()) in the tests fails unless exactly one node matches, so the
        // wait requires exactly one scrollable node.
        waitFor("order detail") { onAllNodes(hasScrollAction()).fetchSemanticsNodes().size == 1 }
    }

    @Test
    fun buyerSeesOrderAndSellerAcceptsAndMovesItOn() {
        val o = order()
        app { openOrder(o); waitText("Batalkan pesanan") }
        seller()
        app {
            openOrder(o)
            // Each step is confirmed with Kirim and then awaited on the server record, from
            // ordered to accepted to processing.
            tapInList("Terima pesanan")
            onNodeWithText("Kirim").performClick()
            waitFor("server") { o["status"] == "accepted" }
            tapInList("Mulai siapkan pesanan")
            onNodeWithText("Kirim").performClick()
            waitFor("server") { o["status"] == "processing" }
            waitText("Serahkan ke pembeli")
        }
    }

    @Test
    fun buyerReportsTransferWithProofAndSellerConfirms() {
        val o = order(pay = "transfer")
        app { activity ->
            openOrder(o)
            // The amount field may lie below the visible part, so the single scrollable list is
            // scrolled to it before typing.
            onNode(hasScrollAction()).performScrollToNode(hasText("Nominal transfer rupiah"))
            onNodeWithText("Nominal transfer rupiah").performTextInput("28000")
            tapInList("Pilih foto bukti transfer")
            // Robolectric does not run the picker: the intent the app started for a result is
            // taken from the activity's shadow and answered with RESULT_OK and this temp file's
            // Uri, as a chosen photo would be.
            val photo = File.createTempFile("bukti", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
            val host = shadowOf(activity)
            host.receiveResult(host.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            waitText("Foto bukti dipilih")
            tapInList("Kirim laporan pembayaran")
            waitFor("server") { o["payment_status"] == "reported_paid" }
            // The report is the order's only declaration and must carry a proof.
            assertNotNull((o["declarations"] as List<Map<String, Any?>>).single()["proof"])
        }
        seller()
        app {
            openOrder(o)
            tapInList("Konfirmasi")
            waitFor("server") { o["payment_status"] == "paid" }
            waitText("Lunas")
        }
    }

    @Test
    fun sellerRecordsCashForCod() {
        val o = order()
        seller()
        app {
            openOrder(o)
            onNode(hasScrollAction()).performScrollToNode(hasText("Jumlah diterima (Rupiah)"))
            // 28000 matches the order's Rp28.000 total.
            onNodeWithText("Jumlah diterima (Rupiah)").performTextInput("28000")
            tapInList("Catat pembayaran")
            waitFor("server") { o["payment_status"] == "paid" }
            assertEquals(28000L, (o["payment_amount_rupiah"] as Number).toLong())
        }
    }

    @Test
    fun sellerConfirmsCourierSettlement() {
        val o = order(method = "delivery")
        val id = (o["id"] as Number).toLong()
        seller()
        // Steps before the one under test go through Repo, each under the session of the role that
        // may take it: the seller accepts, then the courier accepts the job, picks it up and
        // delivers with the order's delivery code.
        runBlocking { Repo.transition(id, "accepted") }
        signIn("kurir@desa.test", "kurir123")
        runBlocking {
            Repo.courierRespond(id, "accept")
            Repo.courierPickup(id)
            Repo.courierDeliver(id, o["delivery_code"].toString(), 33000, "", null)
        }
        // Delivery leaves exactly one settlement; the courier marks it before the seller confirms
        // it on screen.
        val settlement = server.db.table("settlements").single()
        runBlocking { Repo.settlementMark((settlement["id"] as Number).toLong()) }
        seller()
        app {
            openOrder(o)
            tapInList("Konfirmasi setoran diterima")
            waitFor("server") { settlement["status"] == "confirmed" }
        }
    }

    @Test
    fun buyerCannotCompleteWhileCourierCarriesItAndCourierStillDelivers() {
        val id = acceptedOrder()
        val o = server.db.find("orders", id, "Pesanan")
        signIn("kurir@desa.test", "kurir123")
        runBlocking { Repo.courierRespond(id, "accept"); Repo.courierPickup(id) }
        signIn("warga@desa.test", "warga123")
        app {
            openOrder(o)
            // While the courier holds the parcel, the buyer's confirmation is refused with a
            // message and neither status moves.
            tapInList("Pesanan diterima")
            waitText("Pesanan sedang dibawa kurir.")
            assertEquals(listOf("handed_over", "picked_up"), listOf(o["status"], o["delivery_status"]))
        }
        signIn("kurir@desa.test", "kurir123")
        runBlocking { Repo.courierDeliver(id, o["delivery_code"].toString(), 19000, "", null) }
        // The courier can still deliver afterwards, which completes the order and leaves one
        // settlement.
        assertEquals("delivered", o["status"])
        assertEquals(14000L, server.db.table("settlements").single()["amount_due_rupiah"])
    }

    @Test
    fun cancelWithoutReasonShowsServerMessage() {
        val o = order()
        app {
            openOrder(o)
            // The first cancel, sent with no reason, is refused and the order stays ordered; the
            // retry with a reason goes through and stores it.
            tapInList("Batalkan pesanan")
            onNodeWithText("Kirim").performClick()
            waitText("Alasan pembatalan wajib diisi.")
            assertEquals("ordered", o["status"])
            tapInList("Batalkan pesanan")
            onNodeWithText("Alasan pembatalan").performTextInput("Salah pesan")
            onNodeWithText("Kirim").performClick()
            waitFor("server") { o["status"] == "cancelled" }
            assertEquals("Salah pesan", o["cancel_reason"])
        }
    }

    @Test
    fun startedWithTabOrdersOpensOnPesanan() {
        val o = order()
        // The tab extra makes the app open on the orders screen directly, without tapping the
        // Pesanan tab.
        app(tab = "orders") {
            waitText("Pesanan saya")
            waitText(o["reference"].toString())
        }
    }
}

package id.alberix.desa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import id.alberix.desa.data.Repo
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

@OptIn(ExperimentalTestApi::class)
class CourierTest : AppTest() {
    /**
     * Reads the order row straight from the server's table, so assertions see server state rather
     * than what the screen shows.
     */
    private fun order(id: Long) = server.db.find("orders", id, "Pesanan")

    /** The courier's accepted task, optionally already picked up and delivered with the right code. */
    private fun task(deliver: Boolean = false): Long = acceptedOrder().also { id ->
        signIn("kurir@desa.test", "kurir123")
        runBlocking {
            Repo.courierRespond(id, "accept")
            if (deliver) {
                Repo.courierPickup(id)
                // The code read from the order itself is the one the buyer would hand over. With
                // 19000 cash, the next test sees a settlement to mark as paid.
                Repo.courierDeliver(id, order(id)["delivery_code"] as String, 19000, "", null)
            }
        }
    }

    private fun ComposeUiTest.openKurir(wait: String) {
        // Requiring a selectable node picks the bottom tab rather than any other node with the
        // same text.
        onNode(hasText("Kurir") and isSelectable()).performClick()
        waitText(wait)
    }

    /**
     * When a card button and its dialog's confirm button share a label, the dialog's node comes
     * last.
     */
    private fun ComposeUiTest.clickLast(text: String) = onAllNodesWithText(text).onLast().performClick()

    @Test
    fun residentRegistersAndWaits() {
        signIn("warga@desa.test", "warga123")
        app {
            openKurir("Anda belum terdaftar sebagai kurir.")
            onNodeWithText("Jenis kendaraan").performTextInput("Motor")
            onNodeWithText("Nomor polisi").performTextInput("F 4321 XY")
            onNodeWithText("Sukasari").performClick()
            onNodeWithText("Daftar sebagai kurir").performClick()
            waitText("Menunggu")
            val p = server.db.table("courier_profiles").single { it["user_id"] == 1L }
            assertEquals(listOf("pending", "Motor", "F 4321 XY", listOf("Sukasari")),
                listOf(p["status"], p["vehicle_type"], p["vehicle_plate"], p["service_dusun"]))
        }
    }

    @Test
    fun courierAcceptsRejectsAndClaimsFromQueue() {
        val offered = listOf(acceptedOrder(), acceptedOrder())
        // Only orders created after this switch go to the queue. The two offered orders were
        // created before it, and the third is the one "Ambil" must claim.
        server.db.cfg("courier_settings")["assignment"] = "manual"
        val queued = acceptedOrder()
        signIn("kurir@desa.test", "kurir123")
        app {
            openKurir("Tolak")
            // Rejecting the second offer must leave that order pending with no courier, checked
            // after the other offer is accepted.
            onAllNodesWithText("Tolak")[1].performClick()
            waitFor("one offer left") { onAllNodesWithText("Terima").fetchSemanticsNodes().size == 1 }
            assertEquals("pending", order(offered[1])["delivery_status"])
            onNodeWithText("Terima").performClick()
            waitFor("the offer accepted") { order(offered[0])["delivery_status"] == "assigned" }
            waitText("Jemput")
            onNodeWithText("Ambil").performScrollTo().performClick()
            waitFor("the queued order claimed") { order(queued)["courier_user_id"] == 5L }
            waitText("Pesanan diambil.")
            // The rejected offer stays unassigned even after the courier took other work.
            assertEquals(null, order(offered[1])["courier_user_id"])
        }
    }

    @Test
    fun courierPicksUpAndDeliversWithCodeCashAndProof() {
        val id = task()
        val proof = File.createTempFile("bukti", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        signIn("kurir@desa.test", "kurir123")
        app { activity ->
            openKurir("Jemput")
            onNodeWithText("Jemput").performClick()
            waitText("Dijemput kurir")
            onNodeWithText("Serahkan").performClick()
            // A wrong code with otherwise valid cash must be refused by the server with its own
            // message.
            onNodeWithText("Kode serah terima dari pembeli").performTextInput("000000")
            onNodeWithText("Tunai diterima (Rupiah)").performTextInput("19000")
            clickLast("Serahkan")
            waitText("Kode serah terima salah.")
            // After the refusal the dialog reopens with the rejected code still filled in. It is
            // cleared before the right code is typed.
            onNodeWithText("Serahkan").performClick()
            onNodeWithText("000000").performTextClearance()
            onNodeWithText("Kode serah terima dari pembeli").performTextInput(order(id)["delivery_code"] as String)
            onNodeWithText("Tambah foto bukti (bila diminta)").performClick()
            // The proof button starts a picker for a result. Answering that exact intent with a
            // file URI acts as the gallery would.
            val pick = shadowOf(activity).nextStartedActivityForResult.intent
            shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(proof)))
            waitText("Foto bukti dipilih")
            // A second picked-up task gives the screen another order, so its delivery dialog can
            // be opened after this one is delivered.
            runBlocking { Repo.courierPickup(task()) }
            clickLast("Serahkan")
            waitText("Pesanan terserahkan.")
            assertEquals("delivered", order(id)["delivery_status"])
            assertNotNull(order(id)["delivery_proof"])
            // Cash of 19000 received on delivery leaves 14000 owed to settle, both on screen and
            // in the settlements table.
            waitText("Wajib setor Rp14.000")
            assertEquals(14000L, server.db.table("settlements").single()["amount_due_rupiah"])
            // the next order's dialog opens without the delivered order's code, cash and proof
            onNodeWithText("Serahkan").performClick()
            waitText("Serah terima pesanan")
            listOf(order(id)["delivery_code"] as String, "19000", "Foto bukti dipilih \u2713").forEach { onNodeWithText(it).assertDoesNotExist() }
        }
    }

    @Test
    fun courierMarksSettlementPaidOver() {
        task(deliver = true)
        app {
            openKurir("Tandai sudah disetor")
            onNodeWithText("Tandai sudah disetor").performClick()
            waitText("Sudah disetor")
            assertEquals("settled", server.db.table("settlements").single()["status"])
        }
    }

    @Test
    fun releaseGivesTaskBackToQueue() {
        val id = task()
        app {
            openKurir("Lepas")
            onNodeWithText("Lepas").performClick()
            waitText("Antrean Pengantaran")
            assertEquals(listOf(null, "pending"), listOf(order(id)["courier_user_id"], order(id)["delivery_status"]))
            onNodeWithText("Ambil").performClick()
            waitFor("the task assigned") { order(id)["delivery_status"] == "assigned" }
        }
    }
}

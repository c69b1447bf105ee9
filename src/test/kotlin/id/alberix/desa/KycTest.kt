/*
 * UI tests of the identity verification wizard, run from step 2 and checked against the server's
 * identity_applications table. kyc prepares the user row on the server, signs in, fills the data
 * check and hands the activity to a block for the later steps. The document and video steps leave
 * the app for an activity result, and answer feeds that result back through Robolectric with a
 * temporary file. After each step the latest application row is compared with what was typed or
 * sent.
 */
package id.alberix.desa

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import villageserver.Rec

/** Budi (baru@desa.test): WhatsApp verified, identity not yet, so the wizard opens at the data check. */
@OptIn(ExperimentalTestApi::class)
class KycTest : AppTest() {
    /**
     * Returns the newest application row; each test reads it after the step it checks.
     */
    private fun application() = server.db.table("identity_applications").last()

    private fun kyc(nik: String, kk: String, name: String, block: ComposeUiTest.(MainActivity) -> Unit) {
        // The flag is set on the server row before signIn, so the session the app loads already
        // carries it.
        server.db.table("users").first { it["email"] == "baru@desa.test" }["phone_verified"] = true
        signIn("baru@desa.test", "baru1234")
        app { activity ->
            openFromAccount("🪪 Verifikasi Identitas (KYC)")
            waitText("Langkah 2")
            // Lets pending UI work finish before the fields are typed into.
            waitForIdle()
            onNodeWithText("NIK (16 digit)").performTextInput(nik)
            onNodeWithText("Nomor KK (16 digit)").performTextInput(kk)
            onNodeWithText("Nama lengkap (sesuai KTP/KK)").performTextInput(name)
            onNodeWithText("Simpan & Lanjut").performClick()
            block(activity)
        }
    }

    /** Answers the activity the app started last, as the gallery or camera app would. */
    private fun MainActivity.answer(bytes: ByteArray): ByteArray {
        val file = File.createTempFile("kyc", ".bin").apply { writeBytes(bytes) }
        // nextStartedActivityForResult hands back the most recent pending request, so each call
        // answers the pick the app has just started.
        val started = shadowOf(this).nextStartedActivityForResult.intent
        // The result carries a file URI pointing at the temporary file. The same bytes are
        // returned so the caller can compare them with what the server stored.
        shadowOf(this).receiveResult(started, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        return bytes
    }

    @Test
    fun wizardSendsDataKtpAndVideoThenShowsPendingStatus() = kyc("3203011705900005", "3203010101010002", "BUDI SANTOSO") { activity ->
        waitText("Langkah 3")
        onNodeWithText("Tempat lahir").performTextInput("Cianjur")
        onNodeWithText("Tanggal lahir").performTextInput("1990-05-17")
        onNodeWithText("Wilayah (dusun · RT/RW)").performScrollTo().performClick()
        onNodeWithText("Dusun Sukasari · RT 001/RW 002").performClick()
        onNodeWithText("Alamat").performScrollTo().performTextInput("Kp. Sukasari RT 001")
        onNodeWithText("Kirim & masuk").performScrollTo().performClick()
        waitText("Langkah 4")
        // The data step is checked on the server record rather than on screen: the typed address
        // and name have to arrive in the application's data map.
        assertEquals("Kp. Sukasari RT 001", (application()["data"] as Rec)["alamat"])
        assertEquals("BUDI SANTOSO", (application()["data"] as Rec)["nama"])

        onNodeWithText("Pilih foto dokumen").performClick()
        val ktp = activity.answer(byteArrayOf(-1, -40, -1, 1, 2, 3))
        onNodeWithText("Unggah & Lanjut").performClick()
        waitText("Video Wajah")
        // The uploaded KTP has to match, byte for byte, what the picker returned.
        assertArrayEquals(ktp, application()["ktp"] as ByteArray)

        // The challenge shown on screen has to be the label the server issued most recently.
        waitText(server.db.table("face_challenges").last()["label"] as String)
        onNodeWithText("Rekam video wajah").performClick()
        val video = activity.answer(byteArrayOf(0, 0, 0, 24, 102, 116, 121, 112))
        waitText("Rekam ulang video wajah")
        // onNode requires exactly one match, so this ticks the page's only toggleable control
        // before sending.
        onNode(isToggleable()).performScrollTo().performClick()
        onNodeWithText("Kirim Pengajuan Verifikasi").performScrollTo().performClick()
        waitText("Identitas Diajukan")
        waitText("menunggu review")
        assertArrayEquals(video, application()["video"] as ByteArray)
        assertEquals("pending", application()["status"])
    }

    @Test
    fun mismatchShowsServerMessageAndStays() = kyc("3203011705900005", "3203010101010002", "BUDI SANTOSA") {
        // The name differs from the population record in one letter. Step 2 has to stay open with
        // the server's message, and no check step is recorded.
        waitText("Nama tidak cocok dengan data kependudukan.")
        onNodeWithText("Langkah 3", substring = true).assertDoesNotExist()
        assertNull((application()["steps"] as Rec)["check"])
    }
}

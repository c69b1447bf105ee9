/*
 * UI tests of the resident's home screen and two request flows, each signed in as the resident
 * account. The news and APBDes tests check that tapping an entry opens its screen. The letter and
 * domicile tests submit a form through the UI, then read the server's tables to confirm what was
 * stored.
 */
package id.alberix.desa

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Test

@OptIn(ExperimentalTestApi::class)
class HomeTest : AppTest() {
    @Test
    fun berandaShowsServerDataAndOpensNews() {
        signIn("warga@desa.test", "warga123")
        app {
            waitText("Sukamaju")
            waitText("Keluarga (KK)")
            onNodeWithText("Jadwal Posyandu Desember").performClick()
            waitText("Bawa buku KIA")
        }
    }

    @Test
    fun apbdesSummaryOpensApbdes() {
        signIn("warga@desa.test", "warga123")
        app {
            tap("APBDes 2026")
            waitText("Perbandingan anggaran dan realisasi APBDes")
        }
    }

    @Test
    fun letterRequestAppearsInSuratSayaAndEmptyPurposeIsRefused() {
        signIn("warga@desa.test", "warga123")
        app {
            tap("Surat Saya")
            tap("Ajukan Surat")
            tap("Jenis surat")
            tap("Surat Keterangan Usaha")
            // The first submit, with Keperluan still empty, has to show the required-field message
            // instead of sending.
            onNodeWithText("Kirim Permohonan").performClick()
            waitText("Keperluan wajib diisi.")
            onNodeWithText("Keperluan").performTextInput("Pengajuan KUR mikro")
            onNodeWithText("Kirim Permohonan").performClick()
            waitText("Pengajuan KUR mikro · Diajukan")
        }
        // Exactly one stored letter carries this purpose, and its jenis_surat is SKU for the type
        // picked from the list.
        assertEquals(listOf("SKU"), server.db.table("letters").filter { it["keperluan"] == "Pengajuan KUR mikro" }.map { it["jenis_surat"] })
    }

    @Test
    fun domicileMoveAppearsInDomisiliSaya() {
        signIn("warga@desa.test", "warga123")
        app {
            tap("Domisili")
            tap("Ajukan Pindah")
            tap("RT tujuan")
            tap("Dusun Sukasari · RT 002/RW 002")
            onNodeWithText("Alamat baru").performTextInput("Kp. Sukasari No. 7")
            onNodeWithText("Tanggal efektif (YYYY-MM-DD)").performTextInput("2027-02-01")
            onNodeWithText("Alasan pindah (min. 10 karakter)").performTextInput("Menempati rumah sendiri")
            onNodeWithText("Kirim Pengajuan").performClick()
            waitText("Pindah ke Dusun Sukasari · RT 002/RW 002")
        }
        // single fails unless user 1 has exactly one domicile request; its target RT id has to be
        // 4, the id behind the RT label chosen in the form.
        assertEquals(4L, server.db.table("domicile").single { it["user_id"] == 1L }["target_rt_id"])
    }
}

/*
 * Shows the account's identity details in a card, built from one user summary as lazy list item
 * content. A linked resident gives rows of population data, and without one the card shows a
 * prompt to have the village admin link the ID card. The verification, WhatsApp and courier rows
 * follow in both cases, and a null optional field is shown as "-".
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.UserSummary

/**
 * Kartu data identitas akun: data penduduk tertaut, status verifikasi, WhatsApp dan kurir desa.
 */
internal class AccountIdentityCard(private val user: UserSummary) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(itemScope: LazyItemScope) {
    Card(modifier = Modifier.fillMaxWidth()) {
      Column(modifier = Modifier.padding(16.dp)) {
        SectionTitle("Data Identitas")
        val resident = user.resident
        if (resident != null) {
          InfoRow("Nama penduduk", resident.namaLengkap)
          InfoRow("Dusun/Kampung", resident.dusun ?: "-")
          // RT and RW fall back separately, so rt "003" with a null rw shows "003 / -".
          InfoRow("RT / RW", (resident.rt ?: "-") + " / " + (resident.rw ?: "-"))
          InfoRow("Tanggal lahir", resident.tanggalLahir ?: "-")
          // Only the codes "L" and "P" are translated. Any other code is shown unchanged, and null
          // becomes "-".
          val jenisKelamin = when (resident.jenisKelamin) {
            "L" -> "Laki-laki"
            "P" -> "Perempuan"
            else -> resident.jenisKelamin ?: "-"
          }
          InfoRow("Jenis kelamin", jenisKelamin)
        } else {
          Text("Akun belum tertaut data penduduk. Minta admin desa menautkan KTP Anda agar layanan surat/domisili terbuka.")
        }
        InfoRow("Identitas terverifikasi", if (user.hasVerifiedIdentity) "✅ Ya" else "⚠️ Belum")
        InfoRow("WhatsApp", user.phone ?: "-")
        InfoRow("WA terverifikasi", if (user.hasVerifiedWhatsapp) "✅ Ya" else "⚠️ Belum")
        // The courier row appears only when courier is non-null. When validUntil is null, the row
        // shows the status alone with no separator.
        user.courier?.let { courier ->
          InfoRow("Kurir Desa", courier.status + (courier.validUntil?.let { validUntil -> " · s.d. $validUntil" } ?: ""))
        }
      }
    }
  }
}

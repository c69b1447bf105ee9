/*
 * Renders the account's action buttons as a column of full-width outlined buttons. The class is a
 * composable function object with the same shape as a lazy list item's content. It holds one user
 * summary and one callback per button, and each button only calls its own callback, so the caller
 * decides what each action opens. The summary decides which buttons appear and how the Posyandu
 * and KYC labels read.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.UserSummary

/**
 * Tombol aksi akun: Posyandu, verifikasi, KYC, lalu profil, keluarga dan data mandiri
 * bila akun sudah tertaut data penduduk.
 */
internal class AccountActionButtons(
  private val user: UserSummary,
  private val onOpenPosyandu: () -> Unit,
  private val onOpenVerification: () -> Unit,
  private val onOpenKyc: () -> Unit,
  private val onOpenProfile: () -> Unit,
  private val onOpenFamily: () -> Unit,
  private val onOpenSelfData: () -> Unit
) : @Composable (LazyItemScope) -> Unit {
  @Composable
  override fun invoke(itemScope: LazyItemScope) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
      // The button is hidden only for the exact value "none". Any other value shows it: "manage"
      // gets the plain label, and every other value gets the view-family-data label.
      if (user.posyanduAccess != "none") {
        OutlinedButton(onClick = onOpenPosyandu, modifier = Modifier.fillMaxWidth()) {
          Text(if (user.posyanduAccess == "manage") "🩺 Posyandu Keluarga" else "🩺 Posyandu Keluarga (lihat data keluarga)")
        }
      }
      // The WhatsApp verification and KYC buttons appear for every account, whether or not a
      // resident is linked.
      OutlinedButton(onClick = onOpenVerification, modifier = Modifier.fillMaxWidth()) {
        Text("Verifikasi WhatsApp")
      }
      OutlinedButton(onClick = onOpenKyc, modifier = Modifier.fillMaxWidth()) {
        // A verified identity only changes the label. The button stays clickable and still calls
        // onOpenKyc.
        Text(if (user.hasVerifiedIdentity) "🪪 Verifikasi Identitas (KYC) — Terverifikasi ✅" else "🪪 Verifikasi Identitas (KYC)")
      }
      // Hanya untuk akun yang sudah tertaut data penduduk
      if (user.resident != null) {
        OutlinedButton(onClick = onOpenProfile, modifier = Modifier.fillMaxWidth()) {
          Text("Profil Penduduk")
        }
        OutlinedButton(onClick = onOpenFamily, modifier = Modifier.fillMaxWidth()) {
          Text("Keluarga")
        }
        OutlinedButton(onClick = onOpenSelfData, modifier = Modifier.fillMaxWidth()) {
          Text("Data Mandiri")
        }
      }
    }
  }
}

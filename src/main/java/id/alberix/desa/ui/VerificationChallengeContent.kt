/*
 * Renders the WhatsApp number verification card body, choosing what to show from the verified
 * flag, from whether a challenge exists and from the challenge state. All mutable data lives in
 * MutableState holders supplied by the caller, so the same holders are shared with
 * VerificationRequestOtpCall and VerificationConfirmOtpCall, which the buttons launch on the given
 * scope. The screen moves from a start button, to a WhatsApp link while waiting_message, to a code
 * field on otp_sent. On expired, cancelled or missing, a restart button clears the challenge so
 * the start button returns.
 */
package id.alberix.desa.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.WaChallengeDto
import id.alberix.desa.data.WaVerificationDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Implements the composable function type directly, so an instance can be passed wherever a
 * composable taking a ColumnScope is expected, such as a card body.
 */
internal class VerificationChallengeContent(
    private val info: WaVerificationDto,
    private val scope: CoroutineScope,
    private val context: Context,
    private val challenge: MutableState<WaChallengeDto?>,
    private val busy: MutableState<Boolean>,
    private val note: MutableState<String?>,
    private val challengeState: MutableState<String?>,
    private val code: MutableState<String>,
    private val reload: MutableState<Int>,
): @Composable (ColumnScope) -> Unit {
  @Composable
  override fun invoke(cardScope: ColumnScope) {
    Column(
      modifier = Modifier.padding(16.dp),
      verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
      // Current number on file.
      InfoRow("Nomor tercatat", info.phone ?: "-")

      // When verifiedAt is present, an ISO-style "YYYY-MM-DDTHH:MM:SS" value is cut to its first
      // 16 characters and the T replaced, giving "YYYY-MM-DD HH:MM". When it is null, the suffix
      // is empty and the sentence ends right after the message.
      if (info.verified) {
        Text(
          "\u2705 Nomor WhatsApp Anda telah terverifikasi" +
            (info.verifiedAt?.let { " pada ${it.take(16).replace('T', ' ')}" } ?: "") + ".",
          color = MaterialTheme.colorScheme.primary,
          fontWeight = FontWeight.SemiBold,
        )
      } else {
        Text("\u26a0\ufe0f Nomor belum terverifikasi.", fontWeight = FontWeight.SemiBold)

        // The challenge is read once into ch, so every branch below renders from the same
        // snapshot.
        val ch = challenge.value
        if (ch == null) {
          Text(
            "Cara verifikasi: ketuk \u201cMulai Verifikasi\u201d, lalu kirim pesan token yang disiapkan " +
              "otomatis dari aplikasi WhatsApp Anda ke nomor resmi desa. Setelah itu kode OTP " +
              "akan dikirim ke nomor Anda untuk dimasukkan di sini.",
            style = MaterialTheme.typography.bodyMedium,
          )
          // Setting busy before launching disables this button at once, preventing a second
          // concurrent request. Clearing note removes any message left from an earlier attempt.
          Button(
            onClick = {
              busy.value = true; note.value = null
              scope.launch(block = VerificationRequestOtpCall(challenge, challengeState, note, busy))
            },
            enabled = !busy.value,
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
          ) { Text("Mulai Verifikasi") }
        } else {
          // A non-null challengeState takes precedence over the state carried in the challenge, so
          // writing only that holder is enough to change which step is shown.
          val state = challengeState.value ?: ch.state
          Text(
            when (state) {
              "waiting_message" ->
                "Langkah 1: kirim pesan token dari WhatsApp Anda ke nomor resmi desa" +
                  (ch.maskedNumber?.let { " (${it})" } ?: "") + "."
              "otp_sent" -> "Langkah 2: kode OTP telah dikirim ke WhatsApp Anda. Masukkan kodenya di bawah ini."
              "sending", "delivery_uncertain" -> "Pesan Anda diterima. Kode OTP sedang dikirim ke nomor Anda\u2026"
              "expired" -> "Tantangan verifikasi kedaluwarsa. Silakan mulai lagi."
              "cancelled" -> "Tantangan dibatalkan. Silakan mulai lagi."
              else -> "Status: $state"
            },
            style = MaterialTheme.typography.bodyMedium,
          )

          if (state == "waiting_message") {
            val url = ch.whatsappUrl
            // The button appears only for a non-blank link. The click handler reads
            // challenge.value again rather than using url, so it opens whatever link is current
            // when tapped.
            if (!url.isNullOrBlank()) {
              Button(
                onClick = {
                  try {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(challenge.value?.whatsappUrl)))
                  } catch (_: Exception) {
                    // Any exception from startActivity, such as having no app that handles the
                    // link, is turned into a message instead of crashing.
                    note.value = "Tidak dapat membuka WhatsApp."
                  }
                },
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
              ) { Text("Buka WhatsApp Sekarang") }
            }
          }

          // In these states no user action is possible, so only an explanatory hint is shown.
          if (state in listOf("waiting_message", "sending", "delivery_uncertain")) {
            Text(
              "Halaman ini memeriksa status otomatis tiap beberapa detik. Setelah kode OTP terkirim ke " +
                "WhatsApp Anda, kolom kode akan muncul di sini.",
              style = MaterialTheme.typography.bodySmall,
              color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
          }

          if (state == "otp_sent") {
            OutlinedTextField(
              value = code.value,
              onValueChange = { code.value = it },
              label = { Text("Kode OTP (6 digit)") },
              singleLine = true,
              modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            )
            // Enabled only when idle and the typed code is non-blank. The reload holder is passed
            // along to the confirm call.
            Button(
              onClick = {
                busy.value = true; note.value = null
                scope.launch(block = VerificationConfirmOtpCall(code, challenge, note, reload, busy))
              },
              enabled = !busy.value && code.value.isNotBlank(),
              modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            ) { Text("Konfirmasi Kode") }
          }

          // The state "missing" has no text of its own above, so it shows as "Status: missing"
          // with this restart button. Resetting challenge to null brings back the start button,
          // while busy and note are left as they are.
          if (state in listOf("expired", "cancelled", "missing")) {
            OutlinedButton(
              onClick = {
                challenge.value = null
                challengeState.value = null
                code.value = ""
              },
              modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
            ) { Text("Mulai Ulang Verifikasi") }
          }
        }
      }

      // Placed outside every branch, so messages set by either call or by the WhatsApp launch
      // appear in any state.
      note.value?.let { Text(it, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.padding(top = 6.dp)) }
    }
  }
}

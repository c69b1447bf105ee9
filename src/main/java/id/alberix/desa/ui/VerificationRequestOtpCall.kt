/*
 * Fetches a fresh OTP challenge and copies its state into its own field. Errors go to the note:
 * the server's message for API errors, a fixed connection text otherwise. The busy flag is cleared
 * whatever the outcome.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import id.alberix.desa.data.WaChallengeDto
import kotlinx.coroutines.CoroutineScope

// Requests a new WhatsApp OTP challenge and stores it together with its state.
internal class VerificationRequestOtpCall(
  private val challenge: MutableState<WaChallengeDto?>,
  private val challengeState: MutableState<String?>,
  private val note: MutableState<String?>,
  private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      val c = Repo.waRequestOtp()
      challenge.value = c
      // Both values are assigned only after a successful request; on failure the previous
      // challenge and state stay as they were.
      challengeState.value = c.state
    } catch (e: ApiException) {
      // This catch comes before the general one, so API errors show their own message rather than
      // the connection text.
      note.value = e.message
    } catch (e: Exception) {
      note.value = "Tidak dapat terhubung ke server desa."
    } finally {
      busy.value = false
    }
  }
}

/*
 * Sends the trimmed code with the current challenge id to the repository. On success it writes a
 * confirmation note and bumps the reload counter. Any failure leaves the counter unchanged and
 * writes an error note instead.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import id.alberix.desa.data.WaChallengeDto
import kotlinx.coroutines.CoroutineScope

// Confirms the entered OTP code for the current challenge and triggers a reload on success.
internal class VerificationConfirmOtpCall(
  private val code: MutableState<String>,
  private val challenge: MutableState<WaChallengeDto?>,
  private val note: MutableState<String?>,
  private val reload: MutableState<Int>,
  private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    try {
      // Trimming drops stray spaces from the typed code; if no challenge was ever requested, the
      // id passed is null.
      Repo.waConfirmOtp(code.value.trim(), challenge.value?.challengeId)
      note.value = "Nomor berhasil diverifikasi."
      // Reached only when the call returned without throwing, so observers of the counter react
      // just to confirmed numbers.
      reload.value += 1
    } catch (e: ApiException) {
      note.value = e.message
    } catch (e: Exception) {
      note.value = "Tidak dapat terhubung ke server desa."
    } finally {
      // Runs after success and after either catch, so the busy flag is always released.
      busy.value = false
    }
  }
}

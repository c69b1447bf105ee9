/*
 * Renders the full-width submit button of the domicile form as one lazy-list item, using state
 * objects owned by the caller. A click marks the form busy, clears the old error and starts a
 * coroutine that sends the trimmed fields to Repo.createDomicile. On success it sets done; on
 * failure it fills error; busy is cleared in every case.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import id.alberix.desa.data.RtUnitDto

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DomicileFormSubmitButton(
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val selected: MutableState<RtUnitDto?>,
    private val alamat: MutableState<String>,
    private val tanggal: MutableState<String>,
    private val alasan: MutableState<String>,
    private val error: MutableState<String?>,
    private val bukti: MutableState<String>,
    private val done: MutableState<Boolean>
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Button({
                // With no unit selected the click does nothing; enabled already blocks this case.
                val unit = selected.value ?: return@Button
                // Busy is set before launch, so the button is disabled at once and a second tap
                // cannot start a second request.
                busy.value = true
                error.value = null
                scope.launch {
                    try {
                        // A blank proof is sent as null rather than as an empty string.
                        Repo.createDomicile(unit.id, alamat.value.trim(), tanggal.value.trim(), alasan.value.trim(), bukti.value.trim().ifBlank { null })
                        done.value = true
                    } catch (e: ApiException) {
                        // ApiException messages are shown to the user as they are; any other
                        // exception gets a fixed connection message.
                        error.value = e.message
                    } catch (e: Exception) {
                        error.value = "Tidak dapat terhubung ke server desa."
                    } finally {
                        // In finally, so the button is enabled again after both success and
                        // failure.
                        busy.value = false
                    }
                }
            }
            , Modifier.fillMaxWidth()
            , enabled = !busy.value && selected.value != null && alamat.value.isNotBlank() && tanggal.value.isNotBlank() && alasan.value.trim().length >= 10
            , content = {
            Text(if (busy.value) "Mengirim…" else "Kirim Pengajuan")
        })
    }
}

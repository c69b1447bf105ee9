/*
 * Saves a courier recommendation through Repo while busy is set. Success closes the open entry,
 * clears the note and bumps reload, and failure only sets error.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.CourierRecItem
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Simpan rekomendasi kurir, lalu reset state input &
// muat ulang daftar.
internal class CourierRecSubmitCall(
    private val item: CourierRecItem,
    private val busy: MutableState<Boolean>,
    private val support: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val notice: MutableState<String>,
    private val openId: MutableState<Long?>,
    private val reload: MutableState<Int>,
    private val error: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        try {
            Repo.courierRecommend(item.courierId,
                support.value, note.value.trim())
            notice.value = "Rekomendasi tersimpan."
            openId.value = null
            note.value = ""
            // Any change to the counter, for example from 3 to 4, lets observers of reload fetch
            // the list again.
            reload.value += 1
        } catch (e: Exception) {
            // Note and openId stay unchanged here, so the input is kept for a retry.
            error.value = errText(e)
        }
        busy.value = false
    }
}

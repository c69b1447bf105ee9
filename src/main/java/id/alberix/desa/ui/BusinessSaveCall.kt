/*
 * Submits the business form to Repo.addBusiness and reports the result through the caller's
 * states: onChanged on success, or an error message on failure.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Saves the business form through Repo.addBusiness, keyed by the BusinessSelfDto field names.
internal class BusinessSaveCall(
    private val onChanged: () -> Unit,
    private val nama: MutableState<String>,
    private val bidang: MutableState<String>,
    private val skala: MutableState<String>,
    private val alamat: MutableState<String>,
    private val omset: MutableState<String>,
    private val error: MutableState<String?>,
    private val busy: MutableState<Boolean>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * busy is only cleared here, in finally, whichever way the request ends.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // Text fields are trimmed, and skala is sent as it stands.
            Repo.addBusiness(mapOf("nama_usaha" to nama.value.trim(), "bidang_usaha" to bidang.value.trim(), "skala_usaha" to skala.value,
                "alamat_usaha" to alamat.value.trim(), "omset_per_bulan" to omset.value.trim()))
            // Reached only when addBusiness returns without throwing.
            onChanged()
        } catch (e: ApiException) { error.value = e.message }
        catch (e: Exception) { error.value = "Tidak dapat terhubung ke server desa." }
        finally { busy.value = false }
    }
}

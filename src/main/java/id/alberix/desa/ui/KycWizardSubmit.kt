package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.ApiException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs [block] for a wizard step: busy while it runs, its failure message in [error]; on success the
 * wizard moves to [nextPhase] and [onFinished] is called.
 */
internal fun kycWizardSubmit(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    onFinished: () -> Unit,
    phase: MutableState<Int>,
    nextPhase: Int = 2,
    block: suspend () -> Unit,
) {
    // Set synchronously before launching, so the button disables and any old error clears before
    // block starts.
    busy.value = true
    error.value = null
    scope.launch {
        try {
            block()
            // The phase advances only when block returns normally; any caught failure keeps the
            // wizard on its current step.
            phase.value = nextPhase
            onFinished()
        } catch (e: ApiException) {
            error.value = e.message
        } catch (_: Exception) {
            error.value = "Tidak dapat terhubung ke server desa."
        } finally {
            busy.value = false
        }
    }
}

/**
 * Same as kycWizardSubmit, but nextPhase is required and comes after the action.
 */
internal fun kycSubmit(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    onSuccess: () -> Unit,
    phase: MutableState<Int>,
    action: suspend () -> Unit,
    nextPhase: Int,
) = kycWizardSubmit(scope, busy, error, onSuccess, phase, nextPhase, action)

/** Aksi kirim data diri lewat [identitySubmit]. */
internal fun submitPayloadAction(payload: Map<String, String>): suspend () -> Unit = { identitySubmit(payload) }

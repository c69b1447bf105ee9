/*
 * Submits an identity review for the given kind and id through Repo, with the chosen role slot and
 * both check flags, while busy is set. Success sets a notice and bumps reload but clears no form
 * field.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

// Kirim telaah identitas, lalu muat ulang.
internal class IdentityReviewSubmitCall(
    private val kind: String,
    private val id: Long,
    private val busy: MutableState<Boolean>,
    private val role: MutableState<String>,
    private val myOpenRoles: Set<String>,
    private val decision: MutableState<String>,
    private val docsChecked: MutableState<Boolean>,
    private val faceChecked: MutableState<Boolean>,
    private val note: MutableState<String>,
    private val notice: MutableState<String>,
    private val reload: MutableState<Int>,
    private val error: MutableState<String>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        busy.value = true
        try {
            // A blank role falls back to the first open role. If myOpenRoles is empty, first()
            // throws, Repo is never called and the catch below shows the message.
            val slot = role.value.ifBlank {
                myOpenRoles.first()
            }
            Repo.identityDecision(kind, id, slot, decision.value,
                docsChecked.value, faceChecked.value, note.value.trim())
            notice.value = "Telaah tersimpan. Terima kasih."
            reload.value += 1
        } catch (e: Exception) {
            error.value = errText(e)
        }
        busy.value = false
    }
}

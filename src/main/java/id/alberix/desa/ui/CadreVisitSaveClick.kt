/*
 * Adapts a plain click callback into a coroutine launch of the visit save, passing its constructor
 * values unchanged to CadreVisitSaveCall. The scope is supplied by the caller, so the save lives
 * exactly as long as that scope.
 */
package id.alberix.desa.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Click handler that launches the visit recording in [scope]. */
class CadreVisitSaveClick(
    private val scope: CoroutineScope,
    private val fields: SnapshotStateMap<String, String>,
    private val correctVisitId: Long?,
    private val postId: Long,
    private val participantId: Long,
    private val onDone: () -> Unit,
    private val busy: MutableState<Boolean>,
    private val error: MutableState<String?>,
    private val vitaminA: MutableState<Boolean>,
    private val pmt: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // Each click launches its own coroutine with a new call object, while busy and error
        // remain the same holders across launches.
        scope.launch(
            block = CadreVisitSaveCall(
                fields, correctVisitId, postId, participantId, onDone,
                busy, error, vitaminA, pmt,
            )
        )
    }
}

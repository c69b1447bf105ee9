package androidx.activity.compose

import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

/**
 * Stand-in for androidx.activity.compose's launcher. `launch` goes through the activity's
 * startActivityForResult (or requestPermissions); the result comes back through onActivityResult (or
 * onRequestPermissionsResult) and the contract's parseResult.
 */
class ManagedActivityResultLauncher<I, O> internal constructor(
    private val activity: ComponentActivity,
    private val contract: State<ActivityResultContract<I, O>>,
    private val requestCode: Int,
) {
    fun launch(input: I) {
        val intent = contract.value.createIntent(activity, input)
        if (intent.action == ActivityResultContracts.RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS) {
            activity.requestPermissions(
                intent.getStringArrayExtra(ActivityResultContracts.RequestMultiplePermissions.EXTRA_PERMISSIONS)!!,
                requestCode,
            )
        } else {
            @Suppress("DEPRECATION")
            activity.startActivityForResult(intent, requestCode)
        }
    }
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val activity = LocalContext.current as ComponentActivity
    val currentContract = rememberUpdatedState(contract)
    val callback = rememberUpdatedState(onResult)
    // Each launcher registers a new callback on the activity and never removes it, unlike the
    // library's launcher, which unregisters from the ActivityResultRegistry when it leaves the
    // composition.
    return remember(activity) {
        val code = activity.registerForResult { resultCode, data ->
            callback.value(currentContract.value.parseResult(resultCode, data))
        }
        ManagedActivityResultLauncher(activity, currentContract, code)
    }
}

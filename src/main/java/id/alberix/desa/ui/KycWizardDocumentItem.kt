/*
 * Wraps the identity-document step in a full-width card and passes every launcher, scope, callback
 * and state holder to KycWizardDocumentCard unchanged. The caller owns all the MutableState
 * holders, so writes made inside the card (document uri and file, busy flag, error text, phase
 * number) reach the same objects the caller reads.
 */
package id.alberix.desa.ui

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import java.io.File
import kotlinx.coroutines.CoroutineScope

/**
 * Full-width card holding the identity-document step of the KYC wizard.
 */
@Composable
internal fun LazyItemScope.KycWizardDocumentItem(
    docPicker: ManagedActivityResultLauncher<String, Uri?>,
    scope: CoroutineScope,
    onFinished: () -> Unit,
    docUriState: MutableState<Uri?>,
    docFileState: MutableState<File?>,
    busyState: MutableState<Boolean>,
    errorState: MutableState<String?>,
    phaseState: MutableState<Int>,
) {
    Card(Modifier.fillMaxWidth()) {
        // This item adds no state or logic of its own; all behaviour lives in
        // KycWizardDocumentCard.
        KycWizardDocumentCard(
            docPicker = docPicker,
            scope = scope,
            onFinished = onFinished,
            docUriState = docUriState,
            docFileState = docFileState,
            busyState = busyState,
            errorState = errorState,
            phaseState = phaseState,
        )
    }
}

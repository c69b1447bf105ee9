/*
 * Shows the step-3 part of the KYC wizard as one lazy-list item inside a full-width card. All
 * eighteen parameters are passed on unchanged and in the same order to KycWizardStep3Content, so
 * the caller's states are the ones that step reads and changes.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier

import id.alberix.desa.data.HomeData
import id.alberix.desa.data.RtUnitDto

import kotlinx.coroutines.CoroutineScope

/**
 * The LazyItemScope receiver means this can only be called from item content of a lazy list,
 * although the body uses nothing from that scope.
 */
@Composable
internal fun LazyItemScope.KycWizardCardItem(
    scope: CoroutineScope,
    onFinished: () -> Unit,
    tempatLahirState: MutableState<String>,
    tanggalLahirState: MutableState<String>,
    jenisKelaminState: MutableState<String>,
    agamaState: MutableState<String>,
    statusKawinState: MutableState<String>,
    hubunganState: MutableState<String>,
    unitState: MutableState<RtUnitDto?>,
    unitsState: MutableState<List<RtUnitDto>>,
    alamatState: MutableState<String>,
    busyState: MutableState<Boolean>,
    nikState: MutableState<String>,
    noKkState: MutableState<String>,
    namaState: MutableState<String>,
    homeState: MutableState<HomeData?>,
    errorState: MutableState<String?>,
    phaseState: MutableState<Int>,
) {
    // Only wraps the content in a full-width card; all reading and writing of the states happens
    // in KycWizardStep3Content.
    Card(
        modifier = Modifier.fillMaxWidth(),
    ) {
        // Arguments are passed by position, and many share the type MutableState<String>. If two
        // of them were swapped, or the callee's parameter order changed, the code would still
        // compile but the fields would be mixed up.
        KycWizardStep3Content(
            scope,
            onFinished,
            tempatLahirState,
            tanggalLahirState,
            jenisKelaminState,
            agamaState,
            statusKawinState,
            hubunganState,
            unitState,
            unitsState,
            alamatState,
            busyState,
            nikState,
            noKkState,
            namaState,
            homeState,
            errorState,
            phaseState,
        )
    }
}

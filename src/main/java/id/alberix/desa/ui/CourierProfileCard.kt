/*
 * Shows the user's courier standing as one card inside a lazy list, driven by the given
 * CourierData. With no profile it shows a registration form, whose submission goes through
 * launchAction on the supplied scope together with the busy, message and reload states shared with
 * the rest of the screen. With a profile it shows the appointment status chip, the vehicle, an
 * optional validity date and a note for pending, rejected or suspended status.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.CourierData
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope

internal class CourierProfileCard(
    private val data: CourierData,
    private val scope: CoroutineScope,
    private val busy: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val reload: MutableState<Int>,
) {
    @Composable
    fun LazyItemScope.Content() {
        Card(modifier = Modifier.fillMaxWidth()) {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
            ) {
                // Copying the profile into a local lets the else branch use it as non-null without
                // repeating the null check.
                val currentProfile = data.profile
                if (currentProfile == null) {
                    // Not registered yet: show the registration form
                    Text("Anda belum terdaftar sebagai kurir.", fontWeight = FontWeight.SemiBold)
                    // The form is disabled while a submission is running, which keeps a second tap
                    // from sending a duplicate registration.
                    RegisterForm(
                        data.dusunOptions,
                        busy.value,
                    ) { vehicleType, vehiclePlate, areas ->
                        scope.launchAction(
                            busy = busy,
                            message = message,
                            reload = reload,
                            block = { Repo.courierRegister(vehicleType, vehiclePlate, areas) },
                            done = "Pengajuan kurir terkirim. Menunggu rekomendasi RT/RW dan pengesahan admin.",
                        )
                    }
                } else {
                    // The label and status chip sit side by side, aligned on their vertical
                    // centers.
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text("Status penunjukan:", fontWeight = FontWeight.SemiBold)
                        StatusChip(currentProfile.status)
                    }
                    // A missing vehicle type prints a dash, and the plate in parentheses is
                    // appended only when present; for example type "motor" with a null plate gives
                    // "Kendaraan: motor".
                    Text(
                        "Kendaraan: ${currentProfile.vehicleType ?: "-"}" +
                            currentProfile.vehiclePlate?.let { " ($it)" }.orEmpty(),
                    )
                    // The validity line is left out entirely when there is no end date.
                    currentProfile.validUntil?.let {
                        Text("Berlaku s.d. $it")
                    }
                    // These checks are separate ifs on exact strings, so any other status value,
                    // including one with different letter case, shows only the chip and vehicle
                    // lines with no explanatory note.
                    if (currentProfile.status == "pending") {
                        Text(
                            "Pengajuan Anda sedang menunggu rekomendasi RT/RW dan pengesahan admin " +
                                "desa.",
                        )
                    }
                    if (currentProfile.status == "rejected") {
                        Text("Pengajuan ditolak. Hubungi admin desa untuk keterangan.")
                    }
                    if (currentProfile.status == "suspended") {
                        Text("Penunjukan sedang dinonaktifkan. Hubungi admin desa.")
                    }
                }
            }
        }
    }
}

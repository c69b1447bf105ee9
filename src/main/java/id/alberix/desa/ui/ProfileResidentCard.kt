/*
 * Renders a resident's population data as a full-width card, with "-" shown for most missing
 * fields. When no resident is given, the card shows only a message asking the user to finish KYC
 * or have the village admin link their KTP. Like the address card, an instance is a composable
 * function of LazyItemScope, used as lazy-list item content.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.ProfileResidentDto

internal class ProfileResidentCard(
    private val resident: ProfileResidentDto?,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            val dto = resident
            Column(modifier = Modifier.padding(16.dp)) {
                SectionTitle("Data Kependudukan")
                // A null resident means the account has no linked record, so no rows are drawn.
                if (dto == null) {
                    Text("Akun belum tertaut data penduduk. Selesaikan Verifikasi Identitas (KYC) atau minta admin desa menautkan KTP Anda.")
                } else {
                    // The name row has no "-" fallback, unlike the other rows.
                    InfoRow("Nama lengkap", dto.namaLengkap)
                    InfoRow("NIK", dto.nik ?: "-")
                    InfoRow("Nomor KK", dto.noKk ?: "-")
                    // Birth place and date fall back separately, so a missing date gives e.g.
                    // "<place>, -".
                    InfoRow("Tempat, tanggal lahir", (dto.tempatLahir ?: "-") + ", " + (dto.tanggalLahir ?: "-"))
                    val value = dto.jenisKelamin
                    // "L" / "P" codes are shown as their full labels; anything else as-is
                    val jenisKelaminLabel = if (value == "L") {
                        "Laki-laki"
                    } else if (value == "P") {
                        "Perempuan"
                    } else {
                        // Reached for every value other than "L" or "P"; a null value shows "-".
                        dto.jenisKelamin ?: "-"
                    }
                    InfoRow("Jenis kelamin", jenisKelaminLabel)
                    InfoRow("Agama", dto.agama ?: "-")
                    InfoRow("Status perkawinan", dto.statusPerkawinan ?: "-")
                    InfoRow("Hubungan dalam KK", dto.hubunganKeluarga ?: "-")
                    InfoRow("Pendidikan terakhir", dto.pendidikan ?: "-")
                    InfoRow("Pekerjaan utama", dto.pekerjaan ?: "-")
                    InfoRow("Status kependudukan", dto.statusKependudukan ?: "-")
                }
            }
        }
    }
}

/*
 * Renders a resident's registered address as a full-width card, with "-" shown for each missing
 * field. The class is itself a composable function of LazyItemScope, so an instance can be passed
 * to a lazy list as an item's content.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.ProfileResidentDto

internal class ProfileAddressCard(
    private val resident: ProfileResidentDto,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(itemScope: LazyItemScope) {
        Card(modifier = Modifier.fillMaxWidth()) {
            val dto = resident
            Column(modifier = Modifier.padding(16.dp)) {
                SectionTitle("Alamat Terdaftar")
                InfoRow("Alamat", dto.alamat ?: "-")
                InfoRow("Dusun/Kampung", dto.dusun ?: "-")
                // Each side of RT / RW falls back on its own, so a missing RW gives e.g. "003 /
                // -".
                InfoRow("RT / RW", (dto.rt ?: "-") + " / " + (dto.rw ?: "-"))
                InfoRow("Telepon penduduk", dto.telepon ?: "-")
            }
        }
    }
}

/*
 * Builds the home header shown inside the card: the village name, a greeting or fallback line, and
 * a row of three statistics from HomeData. Text colors use onPrimary to match the card's primary
 * container.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.HomeData
import id.alberix.desa.data.TokenStore

class HomeHeaderContent(private val home: HomeData) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(scope: ColumnScope) {
        // The header's own Column adds 18dp padding and spaces its children 4dp apart, inside the
        // column that the caller supplies.
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(home.villageName, color = MaterialTheme.colorScheme.onPrimary, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.headlineSmall)
            // A null TokenStore.userName selects the generic portal line. Otherwise the name is
            // put into the greeting, so the text depends on login state when this recomposes.
            Text(
                TokenStore.userName?.let { "Selamat datang, $it" } ?: "Portal layanan digital desa",
                color = MaterialTheme.colorScheme.onPrimary,
                style = MaterialTheme.typography.bodyLarge
            )
            // SpaceBetween puts the first and last blocks at the row's edges and the middle block
            // in the gap between them.
            Row(
                Modifier.fillMaxWidth().padding(top = 10.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                // Counts are shown with plain toString, so 12500 appears as "12500" without
                // grouping.
                StatBlock("Warga", home.stats.totalResidents.toString())
                StatBlock("Keluarga (KK)", home.stats.totalFamilyCards.toString())
                StatBlock("Surat terbit", home.stats.lettersIssued.toString())
            }
        }
    }
}

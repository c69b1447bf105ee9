/*
 * Renders a lazy-list item that shows the user's official roles and one full-width button per
 * permitted action. The flags on user.official and user.posyanduAccess decide which buttons
 * appear, and each button calls the matching callback it was given.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.UserSummary

internal class AccountOfficialActions(
    private val user: UserSummary,
    private val onOpenOfficialLetters: () -> Unit,
    private val onOpenOfficialDomicile: () -> Unit,
    private val onOpenIdentityReviews: () -> Unit,
    private val onOpenNonpermanent: () -> Unit,
    private val onOpenCourierRec: () -> Unit,
    private val onOpenCadre: () -> Unit,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
    ) {
        val official = user.official
        Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            // A null official or null roles list prints no role lines. A role labelled "Ketua"
            // with unitLabel "RT 01" prints "• Ketua — RT 01"; with a null unitLabel it prints
            // just "• Ketua".
            official?.roles?.forEach { role ->
                Text(
                    "• ${role.label}${role.unitLabel?.let { " — $it" } ?: ""}",
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The flags are compared with == true, so a null official, a null flag and false all
            // hide the button.
            if (official?.letterStaff == true) {
                OutlinedButton(onClick = onOpenOfficialLetters, modifier = Modifier.fillMaxWidth()) {
                    Text("Surat desa (tanda tangan)")
                }
            }
            // This one flag shows three buttons together: domicile recommendations, identity
            // verification and non-permanent residents.
            if (official?.canReviewDomicile == true) {
                OutlinedButton(onClick = onOpenOfficialDomicile, modifier = Modifier.fillMaxWidth()) {
                    Text("Rekomendasi domisili warga")
                }
                OutlinedButton(onClick = onOpenIdentityReviews, modifier = Modifier.fillMaxWidth()) {
                    Text("Verifikasi identitas warga")
                }
                OutlinedButton(onClick = onOpenNonpermanent, modifier = Modifier.fillMaxWidth()) {
                    Text("Pendatang non-permanen")
                }
            }
            if (official?.courierRecommender == true) {
                OutlinedButton(onClick = onOpenCourierRec, modifier = Modifier.fillMaxWidth()) {
                    Text("Rekomendasi kartu kurir RW")
                }
            }
            // This check reads user.posyanduAccess rather than official. It needs the exact string
            // "manage", so a user without an official record can still see this button.
            if (user.posyanduAccess == "manage") {
                OutlinedButton(onClick = onOpenCadre, modifier = Modifier.fillMaxWidth()) {
                    Text("Verifikasi kader Posyandu")
                }
            }
        }
    }
}

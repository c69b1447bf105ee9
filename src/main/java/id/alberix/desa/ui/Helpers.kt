/*
 * Shared Compose helpers for screens: Loader runs a suspend load and shows a spinner, an error
 * with a retry button, or the caller's content, depending on the LoadState the load produced.
 * StatusChip and paymentStatusLabel turn raw status strings into Indonesian display text, and
 * unknown values pass through unchanged. StatusChip also picks the chip colour from fixed lists of
 * positive and negative statuses. SectionTitle, EmptyState and InfoRow are fixed-style text
 * layouts with no state.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.ApiException

/**
 * Outcome of one Loader run. Loading and Fail are typed with Nothing, so with the out variance
 * they fit any LoadState<T>. Fail.code holds the ApiException code, or 0 for any other exception.
 */
sealed interface LoadState<out T> {
    object Loading : LoadState<Nothing>
    data class Ok<T>(val value: T) : LoadState<T>
    data class Fail(val message: String, val code: Int) : LoadState<Nothing>
}

/** Menjalankan loader async dengan Loading / Error / Content + tombol coba lagi. */
@Composable
fun <T> Loader(
    loadKey: Any?,
    load: suspend () -> T,
    content: @Composable (T) -> Unit,
) {
    // Keyed on loadKey, so a new loadKey resets the counter to 0. Incrementing it changes the
    // produceState keys, which reruns load without changing loadKey.
    var reloadToken by remember(loadKey) { mutableStateOf(0) }
    // The producer coroutine restarts whenever loadKey or reloadToken changes. The state holder
    // itself is not keyed, so on a retry the previous Fail stays on screen until the new load
    // assigns its result.
    val state by produceState<LoadState<T>>(LoadState.Loading, loadKey, reloadToken) {
        // ApiException is caught before the general Exception, so its server code survives. Any
        // other exception becomes code 0. A null message falls back to a fixed text.
        value = try {
            LoadState.Ok(load())
        } catch (error: ApiException) {
            LoadState.Fail(error.message ?: "Terjadi kesalahan", error.code)
        } catch (error: Exception) {
            LoadState.Fail(error.message ?: "Tidak dapat terhubung ke server desa", 0)
        }
    }
    // Copying the delegated state into a local lets the smart casts to Fail and Ok work in the
    // branches.
    when (val current = state) {
        LoadState.Loading -> Box(
            Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator()
        }
        is LoadState.Fail -> Column(
            Modifier
                .fillMaxSize()
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(current.message, style = MaterialTheme.typography.bodyLarge)
            // Bumping reloadToken is the only retry path; it restarts the producer with the same
            // load lambda.
            Button(
                onClick = { reloadToken++ },
                modifier = Modifier.padding(top = 12.dp),
            ) {
                Text("Coba lagi")
            }
        }
        is LoadState.Ok -> content(current.value)
    }
}

/** Chip status berwarna. */
@Composable
fun StatusChip(status: String) {
    // Maps English status codes, plus some statuses that already arrive in Indonesian, to display
    // text. Anything else is shown raw; for example, "refunded" is shown as "refunded".
    val label = when (status) {
        "ordered" -> "Baru"
        "accepted" -> "Diterima"
        "picked_up" -> "Dijemput kurir"
        "delivered" -> "Terkirim"
        "completed" -> "Selesai"
        "cancelled" -> "Dibatalkan"
        "reported_paid" -> "Dilaporkan lunas"
        "paid" -> "Lunas"
        "partial" -> "Dibayar sebagian"
        "unpaid" -> "Belum dibayar"
        "suspended" -> "Dinonaktifkan"
        "pending" -> "Menunggu"
        "processing" -> "Diproses"
        "Menunggu" -> "Menunggu"
        "Diproses" -> "Diproses"
        "approved" -> "Disetujui"
        "rejected" -> "Ditolak"
        "Disetujui" -> "Disetujui"
        "Ditolak" -> "Ditolak"
        "awaiting_response" -> "Menunggu respons kurir"
        "assigned" -> "Ditugaskan"
        "handed_over" -> "Diserahkan"
        "settled" -> "Sudah disetor"
        "confirmed" -> "Terkonfirmasi"
        else -> status
    }
    // Colour is chosen from the raw status, not the label. For example, "completed" gives
    // primaryContainer, "rejected" gives errorContainer, and "processing" matches neither list and
    // falls to secondaryContainer.
    val positive = status in listOf("completed", "approved", "delivered", "paid", "settled", "confirmed", "Disetujui")
    val negative = status in listOf("cancelled", "rejected", "suspended", "Ditolak")
    // The empty onClick and null border make the chip display-only, with no outline.
    SuggestionChip(
        onClick = {},
        label = { Text(label) },
        colors =
            when {
                positive ->
                    SuggestionChipDefaults.suggestionChipColors(
                        containerColor = MaterialTheme.colorScheme.primaryContainer,
                        labelColor = MaterialTheme.colorScheme.onPrimaryContainer,
                    )
                negative ->
                    SuggestionChipDefaults.suggestionChipColors(
                        containerColor = MaterialTheme.colorScheme.errorContainer,
                        labelColor = MaterialTheme.colorScheme.onErrorContainer,
                    )
                else ->
                    SuggestionChipDefaults.suggestionChipColors(
                        containerColor = MaterialTheme.colorScheme.secondaryContainer,
                        labelColor = MaterialTheme.colorScheme.onSecondaryContainer,
                    )
            },
        border = null,
    )
}

/** Judul seksi dengan gaya Material 3 yang konsisten. */
@Composable
fun SectionTitle(text: String) {
    // Bold titleMedium with small vertical padding, so stacked sections keep the same spacing.
    Text(
        text,
        style = MaterialTheme.typography.titleMedium,
        fontWeight = FontWeight.Bold,
        color = MaterialTheme.colorScheme.onSurface,
        modifier = Modifier.padding(top = 4.dp, bottom = 2.dp),
    )
}

/** Tampilan kosong informatif untuk daftar tanpa data. */
@Composable
fun EmptyState(text: String) {
    // Fills the width and centres the icon and the message, spaced 6dp apart, for lists with no
    // rows.
    Column(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Text("📭", style = MaterialTheme.typography.headlineMedium)
        Text(
            text,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/** Baris detail label–nilai. */
@Composable
fun InfoRow(label: String, value: String) {
    // SpaceBetween pushes the label to the left edge and the value to the right. Top alignment
    // keeps both lines level when the value wraps onto several lines.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            label,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(value, style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
    }
}

/** Label status pembayaran; status lain dikembalikan apa adanya. */
fun paymentStatusLabel(status: String): String =
    when (status) {
        "unpaid" -> "Belum dibayar"
        "partial" -> "Dibayar sebagian"
        "reported_paid" -> "Dilaporkan lunas"
        "paid" -> "Lunas"
        else -> status
    }

/*
 * Compose screens for notifications, the account page, posyandu children and WhatsApp number
 * verification, plus small shared helpers. Each screen hands Loader a key and a load block calling
 * Repo, then renders the result as cards in a LazyColumn or scrolling Column. Loading
 * notifications also updates TokenStore's last-seen time and its initialized flag. The account
 * page picks its sections from the user's role fields, and logout always clears TokenStore. The
 * helpers turn JSON into readable text, shorten timestamps, open links through an ACTION_VIEW
 * intent and bind text fields to a TextFieldState.
 */
package id.alberix.desa.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.foundation.text.input.setTextAndPlaceCursorAtEnd
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.DEFAULT_WEB_URL
import id.alberix.desa.data.NotifItem
import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore
import id.alberix.desa.data.UserSummary
import id.alberix.desa.data.WaChallengeDto

import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Shows service messages newer than the stored last-seen time, each with title, short timestamp
 * and body.
 */
@Composable
fun NotificationsScreen() {
    // Passed as the Loader key; nothing in this function changes it.
    var tick by remember { mutableStateOf(0) }
    Loader(tick, {
        // The stored last-seen time is sent when present; otherwise a fixed early timestamp is
        // sent.
        val data = Repo.notifications(TokenStore.lastNotifSeen ?: "2000-01-01T00:00:00+07:00")
        // Store the newest notification time as the last one seen.
        data.items.maxOfOrNull { it.at }?.let { TokenStore.lastNotifSeen = it }
        // Set even when no items arrived. With an empty list, maxOfOrNull yields null and the
        // stored time stays as it was. The times are compared as plain strings, so the order is
        // right only when every timestamp shares one format and offset.
        TokenStore.notifInitialized = true
        data
    }) { data ->
        MessageList(data.items, message = data.note, empty = "Belum ada pesan layanan.") { m ->
            AppCard {
                Text(m.title, fontWeight = FontWeight.Bold)
                // For example, "2024-05-01T08:30:00+07:00" is shown as "2024-05-01 08:30".
                Text(shortDateTime(m.at), color = DesaMuted, style = MaterialTheme.typography.bodySmall)
                Text(m.body)
            }
        }
    }
}

/**
 * Callbacks after onLoggedOut default to doing nothing, so callers can leave out the official-only
 * actions.
 */
@Composable
fun AccountScreen(
    onOpenPosyandu: () -> Unit,
    onOpenVerification: () -> Unit,
    onOpenProfile: () -> Unit,
    onOpenFamily: () -> Unit,
    onOpenKyc: () -> Unit,
    onOpenSelfData: () -> Unit,
    onLoggedOut: () -> Unit,
    onOpenOfficialLetters: () -> Unit = {},
    onOpenOfficialDomicile: () -> Unit = {},
    onOpenIdentityReviews: () -> Unit = {},
    onOpenNonpermanent: () -> Unit = {},
    onOpenCourierRec: () -> Unit = {},
    onOpenCadre: () -> Unit = {},
) {
    // Bound to this composition and used only by the logout button.
    val scope = rememberCoroutineScope()
    // The constant key "me" gives Loader the same key on every recomposition.
    Loader("me", { Repo.me() }) { me ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { AccountHeader(me) }
            item { AccountIdentityCard(me)(this) }
            item { WaVerificationCard() }
            item { AccountActionButtons(me, onOpenPosyandu, onOpenVerification, onOpenKyc, onOpenProfile, onOpenFamily, onOpenSelfData)(this) }
            // The admin card and official actions appear when the user has an official record or
            // posyandu access equal to "manage".
            if (me.official != null || me.posyanduAccess == "manage") {
                item { AccountAdminCard() }
                item { AccountOfficialActions(me, onOpenOfficialLetters, onOpenOfficialDomicile, onOpenIdentityReviews, onOpenNonpermanent, onOpenCourierRec, onOpenCadre)(this) }
            }
            // This test differs from the one above: a posyandu manager who is neither app admin
            // nor official gets no web card.
            if (me.isAppAdmin || me.isOfficial) {
                item { AdminBrowserCard() }
            }
            item {
                // runCatching swallows any logout failure from the server. The local tokens are
                // then cleared and onLoggedOut runs, so the user is signed out on the device even
                // when offline.
                OutlinedButton(onClick = { scope.launch { runCatching { Repo.logout() }; TokenStore.clear(); onLoggedOut() } }, Modifier.fillMaxWidth()) { Text("Logout") }
            }
        }
    }
}

/**
 * First a card with scope and warning, then one card per child. Null family_number, status or
 * address are dropped before joining, e.g. "F12 · Jl. Mawar" when status is null.
 */
@Composable
fun PosyanduFamilyScreen() { Loader("posyandu-family", { Repo.posyanduFamily() }) { data -> LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { item { AppCard { Text(data.scope, fontWeight = FontWeight.Bold); Text(data.warning, color = DesaMuted) } }; items(data.children) { c -> AppCard { Text(c.name, fontWeight = FontWeight.Bold); Text(listOfNotNull(c.family_number, c.status, c.address).joinToString(" · "), color = DesaMuted) } } } } }

/**
 * Tapping refresh bumps tick, which changes the loader key and reloads the status; the refresh
 * call's own failure is ignored so the reload still happens. The phone field is remembered per
 * loaded phone number and falls back to "+62" when that number is blank. The challenge card
 * requests, polls and confirms the WhatsApp code; a confirmed code bumps tick as well.
 */
@Composable
fun VerificationScreen() { val tick = remember { mutableStateOf(0) }; val challenge = remember { mutableStateOf<WaChallengeDto?>(null) }; val challengeState = remember { mutableStateOf<String?>(null) }; val busy = remember { mutableStateOf(false) }; val note = remember { mutableStateOf<String?>(null) }; val code = remember { mutableStateOf("") }; LaunchedEffect(challenge.value, challengeState.value) { VerificationStatusPoll(challenge.value, challengeState, tick)(this) }; Loader(tick.value, { Repo.waVerification() }) { data -> val scope = rememberCoroutineScope(); val context = LocalContext.current; val phoneField = remember(data.phone) { TextInput(data.phone.ifBlank { "+62" }) }; Column(Modifier.fillMaxSize()) { DialogHeader("Verifikasi nomor WhatsApp") { Text(data.copy.ifBlank { data.note }.ifBlank { "Verifikasi nomor WhatsApp membantu pesan layanan dan masuk posyandu lebih valid." }, color = DesaMuted) }; Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) { AppCard { DesaField("Nomor WhatsApp", phoneField, placeholder = "+628...", keyboardType = KeyboardType.Phone); WaVerificationStatus(data.status) }; Card(Modifier.fillMaxWidth()) { VerificationChallengeContent(data, scope, context, challenge, busy, note, challengeState, code, tick)(this) }; if (data.whatsappHref.isNotBlank()) Button({ runCatching { context.openUrl(data.whatsappHref) {} } }, Modifier.fillMaxWidth()) { Text("Kirim kode lewat WhatsApp") }; OutlinedButton({ scope.launch { runCatching { Repo.waVerificationRefresh() }; tick.value++ } }, Modifier.fillMaxWidth()) { Text("Segarkan status") } } } } }

/**
 * Recursive. A primitive shows its content without quotes, and JSON null shows as "null". An array
 * joins its rendered elements with ", ". A nested object becomes multi-line entries, e.g.
 * {"anak_ke":[1,"x"]} gives "Anak ke: 1, x".
 */
internal fun renderJsonValue(el: JsonElement): String = when (el) { is JsonPrimitive -> el.content; is JsonArray -> el.joinToString(", ") { renderJsonValue(it) }; is JsonObject -> renderJsonEntries(el) }

// One "Key name: value" line per entry, with underscores turned into spaces and the first letter capitalised.
fun renderJsonEntries(obj: JsonObject): String = obj.entries.joinToString("\n") { (key, value) -> key.replace('_', ' ').replaceFirstChar { it.uppercase(Locale.ROOT) } + ": " + renderJsonValue(value) }

/** Warna teks sekunder (tanggal, keterangan). */
internal val DesaMuted = Color(0xFF5F6B62)

/** "2024-05-01T08:30:00+07:00" → "2024-05-01 08:30". */
internal fun shortDateTime(at: String): String = at.take(16).replace('T', ' ')

/** Kartu isi layar; sama dengan [DCard]. */
@Composable
internal fun AppCard(content: @Composable ColumnScope.() -> Unit) = DCard(content)

/** Daftar pesan: catatan server (bila ada), teks kosong, lalu satu kartu per pesan. */
@Composable
internal fun MessageList(items: List<NotifItem>, message: String?, empty: String, itemContent: @Composable (NotifItem) -> Unit) {
    // Order is the server note, the empty-state text, then the items. The note and the empty text
    // can both appear.
    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        // Added only when the server sent a note; a null note adds no row.
        message?.let { item { Text(it, color = DesaMuted) } }
        // Added only when the list is empty, so the empty text never sits above real messages.
        if (items.isEmpty()) item { EmptyState(empty) }
        items(items) { itemContent(it) }
    }
}

@Composable
private fun AccountHeader(me: UserSummary) = Column {
    Text(me.name, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
    Text(me.email, color = DesaMuted)
}

@Composable
private fun WaVerificationCard() = AppCard {
    Text("WhatsApp", fontWeight = FontWeight.Bold)
    Text("Verifikasi nomor WhatsApp membantu pesan layanan dan masuk posyandu lebih valid.", color = DesaMuted)
}

@Composable
private fun AccountAdminCard() = AppCard {
    Text("Pengurus Desa", fontWeight = FontWeight.Bold)
    Text("Menu tugas pengurus desa dan kader posyandu.", color = DesaMuted)
}

@Composable
private fun AdminBrowserCard() {
    // Read here in composable scope, because the click lambda below is not composable and cannot
    // read LocalContext.
    val context = LocalContext.current
    AppCard {
        Text("Web desa", fontWeight = FontWeight.Bold)
        Text("Pengelolaan lengkap tersedia di web desa.", color = DesaMuted)
        // runCatching ignores a failed start, such as no installed app handling the URL. The empty
        // setup lambda leaves the intent unchanged.
        OutlinedButton({ runCatching { context.openUrl(DEFAULT_WEB_URL) {} } }, Modifier.fillMaxWidth()) { Text("Buka web desa") }
    }
}

/** Membuka [url] di aplikasi lain (browser, WhatsApp); [setup] melengkapi intent sebelum dikirim. */
internal fun Context.openUrl(url: String, setup: Intent.() -> Unit) =
    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply(setup))

/** Isian teks yang menyimpan nilainya sendiri. */
internal typealias TextInput = TextFieldState

/**
 * The shown text is read back from the TextFieldState on each recomposition. Each edit writes the
 * whole new string into that state with its cursor at the end. Input is limited to one line.
 */
@Composable
internal fun DesaField(label: String, field: TextInput, placeholder: String, keyboardType: KeyboardType) =
    OutlinedTextField(field.text.toString(), { field.setTextAndPlaceCursorAtEnd(it) }, Modifier.fillMaxWidth(), label = { Text(label) },
        placeholder = { Text(placeholder) }, keyboardOptions = KeyboardOptions(keyboardType = keyboardType), singleLine = true)

/**
 * Renders the bold title and then the caller's content, 4dp apart, padded 16dp across the full
 * width.
 */
@Composable
internal fun DialogHeader(title: String, content: @Composable () -> Unit) =
    Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        content()
    }

/**
 * An empty status counts as unverified. Unknown codes are shown as received, e.g. "expired" gives
 * "Status: expired".
 */
@Composable
internal fun WaVerificationStatus(status: String) = Text("Status: " + when (status) {
    "verified" -> "Terverifikasi"
    "otp_sent" -> "Kode OTP terkirim"
    "unverified", "" -> "Belum terverifikasi"
    else -> status
}, fontWeight = FontWeight.SemiBold)

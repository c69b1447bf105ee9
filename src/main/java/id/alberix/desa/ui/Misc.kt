package id.alberix.desa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore

import java.util.Locale

import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

@Composable
fun NotificationsScreen() {
    var tick by remember { mutableStateOf(0) }
    // The loader key is tick, which nothing here changes, so the fetch and the last-seen update
    // run once per composition of this screen.
    Loader(tick, {
        // With no stored last-seen time, a fixed early timestamp is sent so the first fetch covers
        // every notification.
        val data = Repo.notifications(TokenStore.lastNotifSeen ?: "2000-01-01T00:00:00+07:00")
        // Store the newest notification time as the last one seen.
        data.items.maxOfOrNull { it.at }?.let { TokenStore.lastNotifSeen = it }
        // Set even when the list is empty, so the flag only means one fetch has finished, not that
        // anything was seen.
        TokenStore.notifInitialized = true
        data
    }) { data ->
        MessageList(data.items, message = data.note, empty = "Belum ada pesan layanan.") { m ->
            AppCard {
                Text(m.title, fontWeight = FontWeight.Bold)
                Text(snDate(m.at), color = DesaMuted, style = MaterialTheme.typography.bodySmall)
                Text(m.body)
            }
        }
    }
}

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
    val scope = rememberCoroutineScope()
    // Keyed by the fixed string "me", so this screen loads the account once and does not reload on
    // its own.
    Loader("me", { Repo.me() }) { me ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            item { AccountHeader(me) }
            item { AccountDetailsCard(me) }
            item { WaVerificationCard() }
            item { AccountActions(me, onOpenPosyandu, onOpenVerification, onOpenKyc, onOpenProfile, onOpenFamily, onOpenSelfData) }
            // The admin card and its actions appear for a village official or for posyandu
            // "manage" access; the browser card below uses a separate check.
            if (me.official != null || me.posyanduAccess == "manage") {
                item { AccountAdminCard() }
                item { AccountAdminActions(me, onOpenOfficialLetters, onOpenOfficialDomicile, onOpenIdentityReviews, onOpenNonpermanent, onOpenCourierRec, onOpenCadre) }
            }
            if (me.isAppAdmin || me.isOfficial) {
                item { AdminBrowserCard() }
            }
            item {
                // Logout failure on the server is swallowed so the local token is always cleared
                // and the user always leaves the account screen.
                OutlinedButton(onClick = { scope.launch { runCatching { Repo.logout() }; TokenStore.clear(); onLoggedOut() } }, Modifier.fillMaxWidth()) { Text("Logout") }
            }
        }
    }
}

@Composable
fun PosyanduFamilyScreen() { Loader("posyandu-family", { Repo.posyanduFamily() }) { data -> LazyColumn(Modifier.fillMaxSize(), contentPadding = androidx.compose.foundation.layout.PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) { item { AppCard { Text(data.scope, fontWeight = FontWeight.Bold); Text(data.warning, color = DesaMuted) } }; items(data.children) { c -> AppCard { Text(c.name, fontWeight = FontWeight.Bold); Text(listOfNotNull(c.family_number, c.status, c.address).joinToString(" · "), color = DesaMuted) } } } } }

/**
 * Tapping refresh bumps tick, which changes the loader key and reloads the status; the refresh
 * call's own failure is ignored so the reload still happens. The phone field is remembered per
 * loaded phone number and falls back to "+62" when that number is blank.
 */
@Composable
fun VerificationScreen() { var tick by remember { mutableStateOf(0) }; Loader(tick, { Repo.waVerification() }) { data -> val scope = rememberCoroutineScope(); val phoneField = remember(data.phone) { TextInput(data.phone.ifBlank { "+62" }) }; Column(Modifier.fillMaxSize()) { DialogHeader("Verifikasi nomor WhatsApp") { Text(data.copy.ifBlank { data.note }.ifBlank { "Verifikasi nomor WhatsApp membantu pesan layanan dan masuk posyandu lebih valid." }, color = DesaMuted) }; Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(12.dp)) { AppCard { DesaField("Nomor WhatsApp", phoneField, placeholder = "+628...", keyboardType = KeyboardType.Phone); WaVerificationStatus(data.status) }; if (data.whatsappHref.isNotBlank()) Button({ runCatching { openUrl(data.whatsappHref) {} } }, Modifier.fillMaxWidth()) { Text("Kirim kode lewat WhatsApp") }; OutlinedButton({ scope.launch { runCatching { Repo.waVerificationRefresh() }; tick++ } }, Modifier.fillMaxWidth()) { Text("Segarkan status") } } } } }

/**
 * Primitives print their raw content, arrays join their rendered items with ", ", and nested
 * objects print one entry per line, so {"a":[1,2]} becomes "1, 2" for key a.
 */
private fun renderJsonValue(el: JsonElement): String = when (el) { is JsonPrimitive -> el.content; is JsonArray -> el.joinToString(", ") { renderJsonValue(it) }; is JsonObject -> renderJsonEntries(el) }

// One "Key name: value" line per entry, with underscores turned into spaces and the first letter capitalised.
private fun renderJsonEntries(obj: JsonObject): String = obj.entries.joinToString("\n") { (key, value) -> key.replace('_', ' ').replaceFirstChar { it.uppercase(Locale.ROOT) } + ": " + renderJsonValue(value) }

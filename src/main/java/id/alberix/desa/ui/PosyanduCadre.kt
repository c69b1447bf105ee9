/*
 * Provides the posyandu cadre screens: the cadre's posts, one post's participants with search and
 * a registration dialog, one participant's visit history, a form for new or corrected visits, and
 * a monthly recap. Each screen loads through Repo inside Loader and moves on only through the
 * callbacks it is given, with ids such as postId and participantId passed along. The visit form
 * keeps its input as strings in one map keyed like VISIT_FIELDS. For a correction it fills that
 * map from the matching visit in the participant's loaded history before the user edits it.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.Repo
import kotlinx.coroutines.launch
import kotlinx.serialization.json.jsonObject
import java.time.LocalDate

/**
 * Each pair is a stored code and its chip label; the code is what goes into the category state,
 * and "balita" is also that state's starting value.
 */
private val CATEGORIES = listOf("balita" to "Balita", "ibu_hamil" to "Ibu hamil", "ibu_menyusui" to "Ibu menyusui", "remaja" to "Remaja", "lansia" to "Lansia")

/**
 * Each key is a key in the visit form's map, and the text is the field label. Keys ending in _kg
 * or _cm get a decimal keyboard, and only "notes" may span several lines.
 */
private val VISIT_FIELDS = listOf(
    "visit_date" to "Tanggal kunjungan (YYYY-MM-DD, kosong = hari ini)", "berat_badan_kg" to "Berat badan (kg)",
    "tinggi_badan_cm" to "Tinggi badan (cm)", "lingkar_kepala_cm" to "Lingkar kepala (cm)", "lila_cm" to "LILA (cm)",
    "status_gizi" to "Status gizi", "notes" to "Catatan",
)

@Composable
fun CadrePostsScreen(onOpenPost: (Long) -> Unit, onOpenStats: () -> Unit) {
    // The load lambda is remembered so that Loader gets the same instance on every recomposition,
    // together with a fixed string key.
    val load = remember { suspend { Repo.cadrePosts() } }
    Loader("cadre-posts", load) { posts ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { OutlinedButton(onOpenStats, Modifier.fillMaxWidth()) { Text("Rekap bulanan") } }
            // With no posts the recap button still shows above the empty message.
            if (posts.isEmpty()) item { EmptyState("Anda belum menjadi kader di pos mana pun.") }
            items(posts.size) { i ->
                val p = posts[i]
                Card(Modifier.fillMaxWidth().clickable { onOpenPost(p.id) }) {
                    Column(Modifier.padding(14.dp)) {
                        Text(p.name, style = MaterialTheme.typography.titleMedium)
                        // listOfNotNull drops a null location. For example, location "Krajan" and
                        // 12 participants give "Krajan · 12 peserta aktif", while a null location
                        // gives just "12 peserta aktif".
                        Text(listOfNotNull(p.location, "${p.participantsCount} peserta aktif").joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
}

@Composable
fun CadrePostScreen(postId: Long, onOpenParticipant: (Long) -> Unit) {
    val scope = rememberCoroutineScope()
    // search follows every keystroke, but query changes only when Cari is tapped, and Loader
    // receives query, so typing alone does not load the list again.
    val search = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    val nik = remember { mutableStateOf("") }
    val category = remember { mutableStateOf("balita") }
    val notice = remember { mutableStateOf("") }
    val registerOpen = remember { mutableStateOf(false) }
    val reload = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf("") }
    // postId, the submitted query and the reload counter are all passed to Loader in one list, and
    // the load uses the same postId and query.
    Loader(listOf(postId, query.value, reload.value), { Repo.cadrePost(postId, query.value) }) { d ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { SectionTitle(d.post.name) }
            item {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(search.value, { search.value = it }, Modifier.weight(1f), label = { Text("Cari nama / NIK") }, singleLine = true)
                    // The search text is trimmed before it is submitted, so surrounding spaces
                    // never reach Repo.cadrePost.
                    Button({ query.value = search.value.trim() }) { Text("Cari") }
                }
            }
            // Clears the previous notice and error before opening the dialog, so an old result is
            // not shown under a new registration.
            item { OutlinedButton({ error.value = ""; notice.value = ""; registerOpen.value = true }, Modifier.fillMaxWidth()) { Text("Daftarkan peserta") } }
            if (notice.value.isNotBlank()) item { Text(notice.value, color = MaterialTheme.colorScheme.primary) }
            if (error.value.isNotBlank()) item { Text(error.value, color = MaterialTheme.colorScheme.error) }
            if (d.participants.isEmpty()) item { EmptyState("Peserta tidak ditemukan.") }
            items(d.participants.size) { i ->
                val p = d.participants[i]
                Card(Modifier.fillMaxWidth().clickable { onOpenParticipant(p.id) }) {
                    Column(Modifier.padding(14.dp)) {
                        Text(p.residentName, style = MaterialTheme.typography.titleMedium)
                        // Shows categoryLabel or else the raw category code, leaves out a null
                        // NIK, and adds "Nonaktif" only for inactive participants. For example,
                        // "Balita · Nonaktif" for an inactive child without a NIK.
                        Text(listOfNotNull(p.categoryLabel ?: p.category, p.nik, if (p.active) null else "Nonaktif").joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
        }
    }
    // The dialog sits outside Loader, so it opens over the screen whatever state the load is in.
    if (registerOpen.value) AlertDialog(
        onDismissRequest = { registerOpen.value = false },
        confirmButton = {
            TextButton({ scope.launch(block = CadreRegisterParticipantCall(postId, busy, nik, category, notice, registerOpen, reload, error)) }, enabled = !busy.value) {
                // The button is disabled while busy is true. CadreRegisterParticipantCall is given
                // the NIK, the category and the notice, error, dialog and reload states to act on
                // when launched.
                Text("Daftarkan")
            }
        },
        dismissButton = { TextButton({ registerOpen.value = false }) { Text("Batal") } },
        title = { Text("Daftarkan peserta") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The number keyboard only changes which keys are offered; the text itself is not
                // filtered.
                OutlinedTextField(nik.value, { nik.value = it }, label = { Text("NIK") }, singleLine = true,
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
                // Each chip is selected when its code equals category, so exactly one chip shows
                // as selected at a time.
                CATEGORIES.forEach { (code, label) -> FilterChip(category.value == code, { category.value = code }, { Text(label) }) }
            }
        },
    )
}

/** Data peserta dan riwayat kunjungannya; [onOpenVisit] dengan 0 mencatat kunjungan baru, dengan id kunjungan mengoreksinya. */
@Composable
fun CadreParticipantScreen(postId: Long, participantId: Long, onOpenVisit: (Long) -> Unit) {
    // Both ids are passed to Loader along with the load that uses them.
    Loader(listOf(postId, participantId), { Repo.cadreParticipant(postId, participantId) }) { d ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(d.participant.residentName, style = MaterialTheme.typography.titleMedium)
                        InfoRow("NIK", d.participant.nik ?: "-")
                        InfoRow("Kategori", d.participant.categoryLabel ?: d.participant.category)
                    }
                }
            }
            // 0L stands for a new visit, as the doc comment above states.
            item { Button({ onOpenVisit(0L) }, Modifier.fillMaxWidth()) { Text("Catat kunjungan") } }
            item { SectionTitle("Riwayat kunjungan") }
            if (d.visits.isEmpty()) item { EmptyState("Belum ada kunjungan.") }
            items(d.visits.size) { i ->
                val v = d.visits[i]
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(v.visitDate ?: "-", style = MaterialTheme.typography.titleSmall)
                        // Measurement and assessment keys are shown with underscores turned into
                        // spaces, so "berat_badan_kg" reads "berat badan kg".
                        v.measurements?.forEach { (k, value) -> InfoRow(k.replace('_', ' '), renderJsonValue(value)) }
                        v.assessment?.forEach { (k, value) -> InfoRow(k.replace('_', ' '), renderJsonValue(value)) }
                        // Only services whose value renders as "true" are kept, and only their
                        // names are listed.
                        val services = v.services.orEmpty().filterValues { renderJsonValue(it) == "true" }.keys
                        if (services.isNotEmpty()) Text("Layanan: " + services.joinToString(", ") { it.replace('_', ' ') }, style = MaterialTheme.typography.bodySmall)
                        // Notes and the recorder's name are joined, leaving out whichever is null.
                        Text(listOfNotNull(v.notes, v.recordedByName).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        // Passing the visit id opens the form in correction mode for that visit.
                        TextButton({ onOpenVisit(v.id) }) { Text("Koreksi") }
                    }
                }
            }
        }
    }
}

/** Form kunjungan; dengan [correctVisitId] isian awal diambil dari kunjungan yang dikoreksi. */
@Composable
fun CadreVisitScreen(postId: Long, participantId: Long, correctVisitId: Long?, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Holds the form text keyed by VISIT_FIELDS keys. Prefill also stores every measurement and
    // assessment key of the corrected visit, including any that have no field on the form.
    val f = remember { mutableStateMapOf<String, String>() }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val vitaminA = remember { mutableStateOf(false) }
    val pmt = remember { mutableStateOf(false) }
    val done = remember { mutableStateOf(false) }
    // onDone is called from a LaunchedEffect once done turns true, not from the save callback
    // itself; because the key is Unit, it runs once while done stays true.
    if (done.value) LaunchedEffect(Unit) { onDone() }
    // Runs again whenever correctVisitId changes; for a new visit (null) the form starts empty.
    LaunchedEffect(correctVisitId) {
        if (correctVisitId == null) return@LaunchedEffect
        try {
            // Fetches the participant again and picks the visit by id. first throws when no visit
            // matches, and that exception lands in the catch below as an error message.
            val v = Repo.cadreParticipant(postId, participantId).visits.first { it.id == correctVisitId }
            v.visitDate?.let { f["visit_date"] = it }
            v.notes?.let { f["notes"] = it }
            (v.measurements.orEmpty() + v.assessment.orEmpty()).forEach { (k, value) -> f[k] = renderJsonValue(value) }
            // Each checkbox is ticked only when the stored service value renders as exactly
            // "true".
            vitaminA.value = v.services?.get("vitamin_a")?.let(::renderJsonValue) == "true"
            pmt.value = v.services?.get("pmt")?.let(::renderJsonValue) == "true"
        } catch (e: Exception) {
            // Any failure of the fetch is shown as the form's error text through errText.
            error.value = e.errText()
        }
    }
    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // Reads the map entry directly, so it shows "-" until the prefill has set a date.
        if (correctVisitId != null) Text("Koreksi kunjungan tanggal ${f["visit_date"] ?: "-"}", style = MaterialTheme.typography.titleSmall)
        VISIT_FIELDS.forEach { (key, label) ->
            OutlinedTextField(f[key].orEmpty(), { f[key] = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = key != "notes",
                keyboardOptions = KeyboardOptions(keyboardType = if (key.endsWith("_kg") || key.endsWith("_cm")) KeyboardType.Decimal else KeyboardType.Text))
        }
        Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(vitaminA.value, { vitaminA.value = it }); Text("Vitamin A") }
        Row(verticalAlignment = Alignment.CenterVertically) { Checkbox(pmt.value, { pmt.value = it }); Text("PMT") }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The save click gets the form map, both ids, the service flags and a callback that sets
        // done, which then triggers the LaunchedEffect above.
        Button(CadreVisitSaveClick(scope, f, correctVisitId, postId, participantId, { done.value = true }, busy, error, vitaminA, pmt), Modifier.fillMaxWidth(), enabled = !busy.value) {
            Text(if (correctVisitId == null) "Simpan kunjungan" else "Simpan koreksi")
        }
    }
}

@Composable
fun CadreStatsScreen() {
    // LocalDate's ISO text, YYYY-MM-DD, cut to its first seven characters, gives the current
    // YYYY-MM.
    val month = remember { mutableStateOf(LocalDate.now().toString().take(7)) }
    // Only Tampilkan copies the trimmed month here, and Loader receives this value, so typing does
    // not load anything.
    val shown = remember { mutableStateOf(month.value) }
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(month.value, { month.value = it }, Modifier.weight(1f), label = { Text("Bulan (YYYY-MM)") }, singleLine = true)
            Button({ shown.value = month.value.trim() }) { Text("Tampilkan") }
        }
        Loader(shown.value, { Repo.cadreStatistics(shown.value) }) { stats ->
            Card(Modifier.fillMaxWidth()) {
                // jsonObject throws if the statistics are not a JSON object; otherwise
                // renderJsonEntries turns the whole object into one scrollable text.
                Text(renderJsonEntries(stats.jsonObject), Modifier.padding(14.dp).verticalScroll(rememberScrollState()))
            }
        }
    }
}

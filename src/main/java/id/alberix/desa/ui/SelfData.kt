/*
 * Builds a tabbed screen over one SelfDataDto loaded through Repo.selfData. SelfDataScreen holds
 * the active tab index and a reload counter, and passes the same loaded object to whichever tab is
 * selected. Each editable tab keeps its own form state, turns the inputs into a string map or
 * arguments, and calls one Repo method in a coroutine from rememberCoroutineScope. On success it
 * calls onReload, so the counter rises and fresh data is fetched; on failure it catches the
 * exception and shows its message. SelfPicker and DeleteButton are shared form widgets, and
 * renderSnapshot turns audit maps into one-line text for LogsTab.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.Repo
import id.alberix.desa.data.SelfDataDto
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

// Data Diri warga yang login: Kontak, Pendidikan, Usaha, Properti, lalu Log.
// Perubahan kontak/profil dikirim sebagai pengajuan; entri pendidikan,
// usaha dan properti ditambah/dihapus langsung.
private val TAB_LABELS = listOf("Kontak", "Pendidikan", "Usaha", "Properti", "Log")
/**
 * Options for the Jenjang picker; the chosen label string itself is sent as the "level" value, so
 * these labels are what the server receives.
 */
internal val TINGKAT = listOf("SD/MI", "SMP/MTs", "SMA/SMK/MA", "D3/Diploma", "S1/Sarjana", "S2/Magister", "S3/Doktor")
internal val SKALA = listOf("Mikro", "Kecil", "Menengah", "Besar")
/**
 * The tab defaults "Rumah Tinggal" and "SHM" are members of these two lists, and PropertiesTab
 * resets to those same strings after a save.
 */
internal val JENIS_PROPERTI = listOf("Tanah Kebun", "Tanah Sawah", "Rumah Tinggal", "Ruko / Toko", "Bangunan Usaha")
internal val STATUS_HAK = listOf("SHM", "Girik/AJB", "HGB", "Sewa")
/**
 * Every mutating tab receives the same lambda that increments reload, while LogsTab gets none
 * because it only reads the loaded data.
 */
@Composable
fun SelfDataScreen() {
    // tab = index tab aktif. reload = penghitung yang menjadi bagian key
    // Loader, dinaikkan setelah tiap mutasi agar data dimuat ulang.
    var tab by remember { mutableStateOf(0) }
    var reload by remember { mutableStateOf(0) }
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState())
                .padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // FilterChip takes selected, onClick and label in that order. The label's index is the
            // tab value, so this list's order must match the when branches below: index 4, "Log",
            // reaches the else branch.
            TAB_LABELS.forEachIndexed { i, label -> FilterChip(tab == i, { tab = i }, { Text(label) }) }
        }
        // Switching tabs changes only the when branch. The key string changes, for example from
        // "self-0" to "self-1", only after a tab calls its onReload.
        Loader("self-$reload", { Repo.selfData() }) { s ->
            when (tab) {
                0 -> ContactTab(s) { reload++ }
                1 -> EducationsTab(s) { reload++ }
                2 -> BusinessesTab(s) { reload++ }
                3 -> PropertiesTab(s) { reload++ }
                else -> LogsTab(s)
            }
        }
    }
}
/**
 * Each field's remember is keyed on its loaded value, so when a reload brings a different server
 * value, that field is reset to it and local text is dropped. A null value shows as an empty
 * field.
 */
@Composable
private fun ContactTab(d: SelfDataDto, onReload: () -> Unit) {
    val scope = rememberCoroutineScope()
    var phone by remember(d.phone) { mutableStateOf(d.phone ?: "") }
    var edu by remember(d.pendidikanTerakhir) { mutableStateOf(d.pendidikanTerakhir ?: "") }
    var job by remember(d.pekerjaanUtama) { mutableStateOf(d.pekerjaanUtama ?: "") }
    // sent, err and busy are not keyed on d, so they keep their values across reloads while this
    // tab stays shown.
    var sent by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item {
            Text("Ubah Kontak & Data Profil (sensitif → masuk antrean verifikasi admin)", style = MaterialTheme.typography.labelMedium)
            OutlinedTextField(phone, { phone = it }, label = { Text("HP / WhatsApp") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(edu, { edu = it }, label = { Text("Pendidikan terakhir") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(job, { job = it }, label = { Text("Pekerjaan utama") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            Button(onClick = {
                scope.launch {
                    // Clearing the previous outcome first keeps an old error or success line from
                    // showing beside the new attempt.
                    err = null; sent = false; busy = true
                    // The three fields go in one request, so they are saved together or not at all.
                    try {
                        // Each value is trimmed, and a blank field is still sent as an empty
                        // string rather than left out.
                        Repo.updateContact(phone.trim(), edu.trim(), job.trim())
                        sent = true
                        // Runs only after the request succeeds.
                        onReload()
                    } catch (e: Exception) {
                        // Exceptions with no message fall back to the fixed Indonesian text, so
                        // err is never set to null by a failure.
                        err = e.message ?: "Gagal mengirim pengajuan"
                    } finally {
                        busy = false
                    }
                }
            }, enabled = !busy, modifier = Modifier.fillMaxWidth()) { Text(if (busy) "…" else "Kirim pengajuan ke admin") }
            if (sent) Text("Pengajuan terkirim")
            err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        }
    }
}
/**
 * Form state in this and the other tabs lives only while the tab is shown. Switching to another
 * tab removes it from composition, and any typed but unsaved input is lost.
 */
@Composable
private fun EducationsTab(d: SelfDataDto, onReload: () -> Unit) {
    val scope = rememberCoroutineScope()
    var showForm by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    // The default must be one of TINGKAT for the picker to show a real option. Unlike
    // PropertiesTab, the chosen level is not reset after a save.
    var level by remember { mutableStateOf("SMA/SMK/MA") }
    var major by remember { mutableStateOf("") }
    var year by remember { mutableStateOf("") }
    var city by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // The form is only part of the list while showForm is true. Closing it keeps the typed
        // values, because their state lives outside the item.
        item { Text("Riwayat Pendidikan", style = MaterialTheme.typography.labelMedium); TextButton(onClick = { showForm = !showForm }) { Text(if (showForm) "Tutup" else "+ Tambah") } }
        if (showForm) item {
            SelfPicker("Jenjang", level, TINGKAT) { level = TINGKAT[it] }
            OutlinedTextField(major, { major = it }, label = { Text("Jurusan") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(year, { year = it }, label = { Text("Tahun lulus") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(city, { city = it }, label = { Text("Kota") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = {
                scope.launch {
                    err = null; saving = true
                    try {
                        // Only "level" is always present. The other keys are added only when they
                        // have a usable value. For example, major "  IPA ", year "2015" and city
                        // "" give {level, major=IPA, year=2015}. A year such as "20x5" fails
                        // toIntOrNull and is left out without an error.
                        Repo.addEducation(listOfNotNull("level" to level, major.trim().ifBlank { null }?.let { "major" to it }, year.toIntOrNull()?.let { "year" to "$it" }, city.trim().ifBlank { null }?.let { "city" to it }).toMap())
                        // The fields are cleared only after addEducation returns. After a failure,
                        // the input stays for another try.
                        major = ""; year = ""; city = ""
                        onReload()
                    } catch (e: Exception) {
                        err = e.message ?: "Gagal menyimpan"
                    } finally {
                        saving = false
                    }
                }
            }, enabled = !saving, modifier = Modifier.fillMaxWidth()) { Text(if (saving) "…" else "Simpan") }
        }
        if (d.educations.isEmpty()) item { Text("Belum ada riwayat pendidikan.", color = MaterialTheme.colorScheme.error) }
        // items is driven by size with no key, so state remembered inside an item, such as delErr,
        // belongs to the row position rather than to the entry id.
        items(d.educations.size) { i ->
            val e = d.educations[i]
            var delErr by remember { mutableStateOf<String?>(null) }
            Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) {
                Text("${e.level} — ${e.major ?: "—"}")
                Text("${e.city ?: ""} · tahun ${e.year ?: "—"}", color = MaterialTheme.colorScheme.error)
                DeleteButton {
                    scope.launch {
                        try {
                            // The entry is removed on the server first. The list updates only
                            // through onReload, so nothing changes on screen if the call throws.
                            Repo.deleteEducation(e.id)
                            onReload()
                        } catch (ex: Exception) {
                            delErr = ex.message ?: "Gagal menghapus"
                        }
                    }
                }
                delErr?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            } }
        }
    }
}
@Composable
private fun BusinessesTab(d: SelfDataDto, onReload: () -> Unit) {
    val scope = rememberCoroutineScope()
    var showForm by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var name by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    // Must be a member of SKALA. It is not reset after a save, so the next entry starts with the
    // last chosen scale.
    var scale by remember { mutableStateOf("Mikro") }
    var sector by remember { mutableStateOf("") }
    var revenue by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("Usaha & Bisnis", style = MaterialTheme.typography.labelMedium); TextButton(onClick = { showForm = !showForm }) { Text(if (showForm) "Tutup" else "+ Tambah") } }
        if (showForm) item {
            OutlinedTextField(name, { name = it }, label = { Text("Nama usaha") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            SelfPicker("Skala", scale, SKALA) { scale = SKALA[it] }
            OutlinedTextField(sector, { sector = it }, label = { Text("Sektor") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(address, { address = it }, label = { Text("Alamat") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(revenue, { revenue = it }, label = { Text("Perkiraan omzet/bulan (Rp, opsional)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = {
                scope.launch {
                    err = null; saving = true
                    try {
                        // nama_usaha and bidang_usaha are always sent, even when blank, while
                        // alamat_usaha is added only when non-blank. Omzet is added only if
                        // toLongOrNull parses the raw text: "1500000" is sent as "1500000", but
                        // "1.500.000" or " 1500000" gives null and the key is dropped.
                        val body = listOfNotNull("nama_usaha" to name.trim(), "skala_usaha" to scale, address.trim().ifBlank { null }?.let { "alamat_usaha" to it }, "bidang_usaha" to sector.trim(), revenue.toLongOrNull()?.let { "omset_per_bulan" to "$it" }).toMap()
                        Repo.addBusiness(body)
                        // The scale picker keeps its value while the four text fields are emptied
                        // after a successful save.
                        name = ""; address = ""; sector = ""; revenue = ""
                        onReload()
                    } catch (e: Exception) {
                        err = e.message ?: "Gagal menyimpan"
                    } finally {
                        saving = false
                    }
                }
            }, enabled = !saving, modifier = Modifier.fillMaxWidth()) { Text(if (saving) "…" else "Simpan") }
        }
        if (d.businesses.isEmpty()) item { Text("Belum ada usaha terdaftar.", color = MaterialTheme.colorScheme.error) }
        items(d.businesses.size) { i ->
            val b = d.businesses[i]
            var delErr by remember { mutableStateOf<String?>(null) }
            Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) {
                // namaUsaha falls back to "-", but skalaUsaha and bidangUsaha are interpolated
                // directly, so a null value prints as the text "null".
                Text(b.namaUsaha ?: "-"); Text("${b.skalaUsaha} · ${b.bidangUsaha}", color = MaterialTheme.colorScheme.error)
                Text("Omzet: Rp ${b.omset ?: "-"}", color = MaterialTheme.colorScheme.error)
                DeleteButton {
                    scope.launch {
                        try {
                            Repo.deleteBusiness(b.id)
                            onReload()
                        } catch (ex: Exception) {
                            delErr = ex.message ?: "Gagal menghapus"
                        }
                    }
                }
                delErr?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            } }
        }
    }
}
@Composable
private fun PropertiesTab(d: SelfDataDto, onReload: () -> Unit) {
    val scope = rememberCoroutineScope()
    var showForm by remember { mutableStateOf(false) }
    var err by remember { mutableStateOf<String?>(null) }
    var type by remember { mutableStateOf("Rumah Tinggal") }
    var hak by remember { mutableStateOf("SHM") }
    var area by remember { mutableStateOf("") }
    // The estimate starts as "0" because value_est is always sent. Clearing the field or typing
    // non-digits still sends "0" through the fallback on save.
    var value by remember { mutableStateOf("0") }
    var address by remember { mutableStateOf("") }
    var saving by remember { mutableStateOf(false) }
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("Properti", style = MaterialTheme.typography.labelMedium); TextButton(onClick = { showForm = !showForm }) { Text(if (showForm) "Tutup" else "+ Tambah") } }
        if (showForm) item {
            SelfPicker("Jenis", type, JENIS_PROPERTI) { type = JENIS_PROPERTI[it] }
            SelfPicker("Status hak", hak, STATUS_HAK) { hak = STATUS_HAK[it] }
            OutlinedTextField(area, { area = it }, label = { Text("Luas (m²)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(value, { value = it }, label = { Text("Nilai taksiran (Rp)") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            OutlinedTextField(address, { address = it }, label = { Text("Alamat/lokasi") }, modifier = Modifier.fillMaxWidth(), singleLine = true)
            err?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            Button(onClick = {
                scope.launch {
                    err = null; saving = true
                    try {
                        val body = listOfNotNull("jenis_properti" to type, "status_hak" to hak, address.trim().ifBlank { null }?.let { "lokasi" to it }, area.toDoubleOrNull()?.let { "luas_tanah_m2" to "$it" }, "value_est" to "${value.toLongOrNull() ?: 0}").toMap()
                        Repo.addProperty(body)
                        // Unlike the other tabs, every field here, including both pickers, goes
                        // back to its initial value after a save.
                        type = "Rumah Tinggal"; hak = "SHM"; area = ""; value = "0"; address = ""
                        onReload()
                    } catch (e: Exception) {
                        err = e.message ?: "Gagal menyimpan"
                    } finally {
                        saving = false
                    }
                }
            }, enabled = !saving, modifier = Modifier.fillMaxWidth()) { Text(if (saving) "…" else "Simpan") }
        }
        if (d.properties.isEmpty()) item { Text("Belum ada properti.", color = MaterialTheme.colorScheme.error) }
        items(d.properties.size) { i ->
            val p = d.properties[i]
            var delErr by remember { mutableStateOf<String?>(null) }
            Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) {
                // The area gets its unit suffix only when luasTanah is non-null; otherwise a dash
                // is shown.
                Text(p.jenis ?: "-"); Text("${p.statusHak} · ${p.luasTanah?.let { "$it m²" } ?: "—"}", color = MaterialTheme.colorScheme.error)
                Text("Taksiran: Rp ${p.valueEst}", color = MaterialTheme.colorScheme.error)
                DeleteButton {
                    scope.launch {
                        try {
                            Repo.deleteProperty(p.id)
                            onReload()
                        } catch (ex: Exception) {
                            delErr = ex.message ?: "Gagal menghapus"
                        }
                    }
                }
                delErr?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            } }
        }
    }
}
/**
 * A read-only tab that lists the log entries from the same loaded data, with before and after
 * snapshots when present.
 */
@Composable
private fun LogsTab(d: SelfDataDto) {
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Text("Tinjauan Akun", style = MaterialTheme.typography.labelMedium); Text("Semua yang admin proses dari data Anda (UU PDP pasal 40).", color = MaterialTheme.colorScheme.error) }
        if (d.logs.isEmpty()) item { Text("Belum ada log akses.", color = MaterialTheme.colorScheme.error) }
        items(d.logs.size) { i ->
            val l = d.logs[i]
            // Formatting is cached per entry and recomputed only when that entry's old or new map
            // changes.
            val old = remember(l.oldVal) { renderSnapshot("Sebelum", l.oldVal) }
            val new = remember(l.newVal) { renderSnapshot("Sesudah", l.newVal) }
            Card(Modifier.fillMaxWidth()) { Column(Modifier.padding(12.dp)) {
                // Only the exact status "approved" shows as "disetujui". Any other value,
                // including null, is labelled "ditolak".
                Text("${l.type} — ${if (l.status == "approved") "disetujui" else "ditolak"}")
                // The resolution time is shown when present and non-blank; otherwise the creation
                // time is used.
                Text("${l.reviewerName} · ${if (l.resolvedAt.isNullOrBlank()) l.createdAt else l.resolvedAt}", color = MaterialTheme.colorScheme.error)
                if (old != null) Text(old)
                if (new != null) Text(new)
            } }
        }
    }
}
/**
 * Asks for confirmation before running a delete. onConfirm runs only from the dialog's confirm
 * button, after the dialog has been closed.
 */
@Composable
internal fun DeleteButton(onConfirm: () -> Unit) {
    var ask by remember { mutableStateOf(false) }
    OutlinedButton(onClick = { ask = true }) { Text("Hapus") }
    // Tapping outside or pressing Batal only closes the dialog, and onConfirm is not called.
    if (ask) AlertDialog(
        onDismissRequest = { ask = false },
        confirmButton = { TextButton(onClick = { ask = false; onConfirm() }) { Text("Hapus") } },
        dismissButton = { TextButton(onClick = { ask = false }) { Text("Batal") } },
        title = { Text("Hapus data?") },
        text = { Text("Data ini akan dihapus.") },
    )
}

// Ringkasan satu log audit sebagai teks: "Label — field: nilai; field: nilai".
// Null bila obyek kosong/tak ada field bermakna. Key di-underscore→spasi +
// kapital awal.
private fun renderSnapshot(label: String, obj: Map<String, JsonElement>?): String? {
    // Both a null map and an empty map give null, so the caller shows no line for that side.
    if (obj.isNullOrEmpty()) return null
    val parts = obj.mapNotNull { (k, el) ->
        val v = (el as? JsonPrimitive)?.content ?: el.toString()
        // JsonNull has the content "null", so this drops nulls as well as blank strings, and also
        // a string that is literally "null".
        if (v.isBlank() || v == "null") null
        else "${k.replace('_', ' ').replaceFirstChar { it.uppercase() }}: $v"
    }
    // For example, {"pekerjaan_utama":"Petani","catatan":null} with the label "Sesudah" gives
    // "Sesudah — Pekerjaan utama: Petani". A map whose values are all null or blank returns null.
    if (parts.isEmpty()) return null
    return "$label — ${parts.joinToString("; ")}"
}
/**
 * Shows the current value in a non-editable field and reports the chosen option's index, not its
 * text. Callers map that index back into the same list they passed in.
 */
@Composable
internal fun SelfPicker(label: String, value: String, options: List<String>, onSelect: (Int) -> Unit) {
    var open by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxWidth()) {
        // The onValueChange lambda is empty and the field is disabled, so the text changes only
        // when the caller passes a new value after onSelect.
        OutlinedTextField(value, {}, enabled = false, readOnly = true, label = { Text(label) }, trailingIcon = { Text("▾") }, modifier = Modifier.fillMaxWidth())
        // Lapisan transparan di atas field yang nonaktif agar ketukan membuka menu.
        Box(Modifier.matchParentSize().clickable { open = true })
        // Items appear in the same order as options, so index i given to onSelect always matches
        // options[i]. Choosing an item or dismissing the menu closes it.
        DropdownMenu(open, { open = false }) { options.forEachIndexed { i, o -> DropdownMenuItem({ Text(o) }, { onSelect(i); open = false }) } }
    }
}

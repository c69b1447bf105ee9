/*
 * Holds the official-facing screens: the letter request and letter lists, one letter's detail with
 * signer, approval, rejection and PDF actions, drafting a letter for a request, and review queues
 * for domicile changes, identity submissions, newcomers and courier recommendations. Lists come
 * from Loader, given a key and a suspend Repo call, and are drawn as LazyColumn items. Actions run
 * on a scope remembered per screen by launching call objects that receive the screen's busy, note,
 * notice, error and reload states. The queue screens pass a reload counter as the Loader key and
 * hand that same counter to their submit calls.
 */
package id.alberix.desa.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import id.alberix.desa.data.LetterDetailDto
import id.alberix.desa.data.LetterDivisionDto
import id.alberix.desa.data.LetterRequestItem
import id.alberix.desa.data.Repo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import java.io.File

/** Pesan galat untuk pengguna: pesan server bila ada. */
fun Exception.errText(): String = message ?: "Tidak dapat terhubung ke server desa"

/**
 * This function and the extension above would both compile to a static errText(Exception) in the
 * same file class, so this one takes a different JVM name to avoid the signature clash.
 */
@JvmName("errTextOf")
fun errText(e: Exception): String = e.errText()

/**
 * Each message is skipped when null or blank, so screens that use null and screens that use "" for
 * no message can share it; a notice is drawn above an error.
 */
@Composable
private fun Messages(notice: String?, error: String?) {
    if (!notice.isNullOrBlank()) Text(notice, color = MaterialTheme.colorScheme.primary)
    if (!error.isNullOrBlank()) Text(error, color = MaterialTheme.colorScheme.error)
}

/** Pilihan keputusan, catatan, dan tombol kirim untuk antrean telaah. */
@Composable
private fun <T> DecisionForm(options: List<Pair<T, String>>, selected: MutableState<T>, note: MutableState<String>, busy: Boolean, onSubmit: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        options.forEach { (v, label) -> FilterChip(selected.value == v, { selected.value = v }, { Text(label) }) }
    }
    OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text("Catatan") })
    Button(onSubmit, enabled = !busy) { Text("Kirim keputusan") }
}

@Composable
fun OfficialLettersScreen(onOpenLetter: (Long) -> Unit, onPrepare: (LetterRequestItem) -> Unit) {
    // Remembered so the same suspend lambda reaches Loader on every recomposition; it fetches
    // requests first, then letters, and pairs them for the destructuring below.
    val load = remember { suspend { Repo.letterRequests() to Repo.officialLetters() } }
    Loader("official-letters", load) { (requests, letters) ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { SectionTitle("Permintaan surat") }
            // Only requests get an empty-state line; an empty letter list leaves the Surat section
            // with just its title.
            if (requests.isEmpty()) item { EmptyState("Tidak ada permintaan surat baru.") }
            items(requests.size) { i ->
                val r = requests[i]
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(r.title, style = MaterialTheme.typography.titleMedium)
                        // listOfNotNull drops missing parts before joining, so a null applicant
                        // with a purpose shows only the purpose and no stray separator.
                        Text(listOfNotNull(r.applicantName, r.purpose).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        OutlinedButton({ onPrepare(r) }) { Text("Siapkan naskah") }
                    }
                }
            }
            item { SectionTitle("Surat") }
            items(letters.size) { i ->
                val l = letters[i]
                // The whole card opens the letter by its id.
                Card(Modifier.fillMaxWidth().clickable { onOpenLetter(l.id) }) {
                    Column(Modifier.padding(14.dp)) {
                        Text(l.title, style = MaterialTheme.typography.titleMedium)
                        Text(listOfNotNull(l.number, l.applicantName).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        StatusChip(l.status)
                    }
                }
            }
        }
    }
}

/** Jalankan aksi surat lalu muat ulang detailnya; galat masuk ke [error]. */
internal fun runLetterDetail(
    scope: CoroutineScope,
    busy: MutableState<Boolean>,
    error: MutableState<String?>,
    notice: MutableState<String?>,
    id: Long,
    detail: MutableState<LetterDetailDto?>,
    block: suspend () -> Unit,
) {
    // Runs on the given scope; the busy flag and cleared messages are set inside the coroutine, so
    // they take effect once it starts.
    scope.launch {
        busy.value = true; error.value = null; notice.value = null
        try {
            // Detail is refetched only after block returns normally, so the screen reflects the
            // action's result. If block throws, the previous detail stays on screen and the
            // message goes to error.
            block()
            detail.value = Repo.letterDetail(id)
        } catch (e: Exception) {
            error.value = errText(e)
        }
        // Reset after the try/catch so the buttons come back whether the block and reload
        // succeeded or failed.
        busy.value = false
    }
}

@Composable
fun LetterDetailScreen(id: Long, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val detail = remember { mutableStateOf<LetterDetailDto?>(null) }
    val busy = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val notice = remember { mutableStateOf<String?>(null) }
    // Holds the action string the confirmation dialog will submit; the dialog is shown while it is
    // non-null.
    val confirmAction = remember { mutableStateOf<String?>(null) }
    val wetChecked = remember { mutableStateOf(false) }
    val rejectNote = remember { mutableStateOf("") }
    val signerCapacity = remember { mutableStateOf("") }
    val signerRef = remember { mutableStateOf("") }
    // Filled by the first load with the signed-in user's id from Repo.me().
    val uid = remember { mutableStateOf<Long?>(null) }
    // Keyed on id, so a different letter id restarts the load. The block sets uid before the
    // detail is fetched, which is why uid is already set whenever the signer button below is
    // visible.
    LaunchedEffect(id) { runLetterDetail(this, busy, error, notice, id, detail) { uid.value = Repo.me().id } }
    val d = detail.value
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Messages(notice.value, error.value) }
        // Until the first detail arrives, only messages are drawn.
        if (d != null) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        Text(d.title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.SemiBold)
                        InfoRow("Nomor", d.number ?: "-")
                        InfoRow("Pemohon", d.applicantName ?: "-")
                        // A signer with name N and no capacity shows as "N (-)"; no signer shows
                        // "-".
                        InfoRow("Penanda tangan", d.signer?.let { "${it.name} (${it.capacity ?: "-"})" } ?: "-")
                        StatusChip(d.status)
                    }
                }
            }
            // Signer assignment and the approve and reject controls appear only in the
            // awaiting_approval status.
            if (d.status == "awaiting_approval") {
                item {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        SectionTitle("Penanda tangan")
                        OutlinedTextField(signerCapacity.value, { signerCapacity.value = it }, Modifier.fillMaxWidth(), label = { Text("Jabatan penanda tangan") })
                        OutlinedTextField(signerRef.value, { signerRef.value = it }, Modifier.fillMaxWidth(), label = { Text("Dasar kewenangan (opsional)") })
                        // Assigns the current user as signer with the typed capacity and reference
                        // states, then reloads through runLetterDetail.
                        OutlinedButton({ runLetterDetail(scope, busy, error, notice, id, detail, LetterSignerAssignCall(id, uid.value, signerCapacity, signerRef)) }, enabled = !busy.value) {
                            Text("Tetapkan saya sebagai penanda tangan")
                        }
                        SectionTitle("Keputusan")
                        // Approval goes through the dialog. The wet-signature box is cleared
                        // first, so every approval asks afresh, and then the action key is stored.
                        Button({ wetChecked.value = false; confirmAction.value = "approve_kades" }, enabled = !busy.value) { Text("Setujui & tandatangani") }
                        OutlinedTextField(rejectNote.value, { rejectNote.value = it }, Modifier.fillMaxWidth(), label = { Text("Catatan penolakan") })
                        // Rejection runs immediately, passing the note state as typed.
                        OutlinedButton({ runLetterDetail(scope, busy, error, notice, id, detail, LetterRejectCall(id, rejectNote)) }, enabled = !busy.value) {
                            Text("Tolak surat")
                        }
                    }
                }
            }
            // PDF saving is offered only once the letter is approved; the call receives the loaded
            // detail and the context.
            if (d.status == "approved") item {
                Button({ scope.launch(block = LetterPdfSaveCall(d, context, busy, notice, error)) }, enabled = !busy.value) { Text("Simpan PDF") }
            }
            item { SectionTitle("Riwayat") }
            items(d.logs.size) { i ->
                val log = d.logs[i]
                // The timestamp is cut to its first ten characters, and missing fields are dropped
                // before joining.
                Text(listOfNotNull(log.createdAt?.take(10), log.action, log.actorName, log.note).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            }
        }
    }
    val action = confirmAction.value
    // Dismissing or tapping Batal clears confirmAction, which removes the dialog. The confirm
    // button gets the action, the checkbox state and the same detail states used by
    // runLetterDetail.
    if (action != null) AlertDialog(
        onDismissRequest = { confirmAction.value = null },
        confirmButton = { LetterApproveConfirmButton(scope, id, action, confirmAction, wetChecked, busy, error, notice, detail)() },
        dismissButton = { TextButton({ confirmAction.value = null }) { Text("Batal") } },
        title = { Text("Setujui surat ini?") },
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // This value is read by the confirm button built above.
                Checkbox(wetChecked.value, { wetChecked.value = it })
                Text("Naskah sudah ditandatangani basah")
            }
        },
    )
}

@Composable
fun PrepareLetterScreen(requestId: Long, onBack: () -> Unit, onDone: () -> Unit) {
    val scope = rememberCoroutineScope()
    val div = remember { mutableStateOf<LetterDivisionDto?>(null) }
    val busy = remember { mutableStateOf(false) }
    val subject = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    // Only "wet" and "electronic" are ever set by the chips below; wet is the default.
    val signature = remember { mutableStateOf("wet") }
    // An empty string means no error, which Messages skips.
    val error = remember { mutableStateOf("") }
    val done = remember { mutableStateOf(false) }
    // Once the save callback flips done, this effect enters the composition and calls onDone;
    // keying on Unit keeps it from restarting on later recompositions.
    if (done.value) LaunchedEffect(Unit) { onDone() }
    val load = remember { suspend { Repo.letterDivisions() } }
    Loader("letter-divisions", load) { divisions ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { SectionTitle("Bidang surat") }
            items(divisions.size) { i ->
                val d = divisions[i]
                // Selection compares ids, so the chip stays selected even if a reload returns new
                // objects for the same division.
                FilterChip(div.value?.id == d.id, { div.value = d }, { Text(listOfNotNull(d.code, d.name).joinToString(" · ")) })
            }
            item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    OutlinedTextField(subject.value, { subject.value = it }, Modifier.fillMaxWidth(), label = { Text("Perihal") })
                    OutlinedTextField(body.value, { body.value = it }, Modifier.fillMaxWidth(), label = { Text("Isi surat") }, minLines = 4)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(signature.value == "wet", { signature.value = "wet" }, { Text("Tanda tangan basah") })
                        FilterChip(signature.value == "electronic", { signature.value = "electronic" }, { Text("Elektronik") })
                    }
                    Messages(null, error.value)
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Saving needs a chosen division and an idle screen. let passes that
                        // non-null division to PrepareLetterSaveCall, and its done callback sets
                        // the flag watched above.
                        Button({ div.value?.let { scope.launch(block = PrepareLetterSaveCall(requestId, it, { done.value = true }, busy, subject, body, signature, error)) } },
                            enabled = div.value != null && !busy.value) { Text("Simpan naskah") }
                        TextButton(onBack) { Text("Batal") }
                    }
                }
            }
        }
    }
}

@Composable
fun DomicileQueueScreen() {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val decision = remember { mutableStateOf("approve") }
    val note = remember { mutableStateOf("") }
    val notice = remember { mutableStateOf("") }
    // Id of the one item whose decision form is open; tapping another item's Tinjau moves the form
    // there.
    val openId = remember { mutableStateOf<Long?>(null) }
    // Used as the Loader key and handed to the submit call together with openId and notice.
    val reload = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf("") }
    // Unlike the fixed string keys above, the key here is the reload counter.
    Loader(reload.value, { Repo.domicileQueue() }) { items ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Messages(notice.value, error.value) }
            if (items.isEmpty()) item { EmptyState("Tidak ada pengajuan domisili.") }
            items(items.size) { i ->
                val item = items[i]
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(item.residentName ?: "-", style = MaterialTheme.typography.titleMedium)
                        Text("${item.fromLabel ?: "-"} → ${item.toLabel ?: "-"}", style = MaterialTheme.typography.bodySmall)
                        Text(listOfNotNull(item.targetAddress, item.effectiveDate, item.reason).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        // A missing status is passed as an empty string.
                        StatusChip(item.status ?: "")
                        // The decision and note states are shared by all items, so opening a
                        // different item keeps the previously chosen decision and typed note.
                        if (item.canReview && openId.value == item.id) {
                            DecisionForm(listOf("approve" to "Setujui", "reject" to "Tolak"), decision, note, busy.value) {
                                // The old error is cleared before the submit launches.
                                error.value = ""
                                scope.launch(block = DomicileReviewSubmitCall(item, busy, decision, note, notice, openId, reload, error))
                            }
                        } else if (item.canReview) OutlinedButton({ openId.value = item.id }) { Text("Tinjau") }
                    }
                }
            }
        }
    }
}

@Composable
fun IdentityReviewsScreen(onOpenReview: (String, Long) -> Unit) {
    val load = remember { suspend { Repo.identityReviews() } }
    Loader("identity-reviews", load) { items ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            if (items.isEmpty()) item { EmptyState("Tidak ada pengajuan identitas untuk ditelaah.") }
            items(items.size) { i ->
                val r = items[i]
                // Tapping passes both kind and id, which the detail screen takes together.
                Card(Modifier.fillMaxWidth().clickable { onOpenReview(r.kind, r.id) }) {
                    Column(Modifier.padding(14.dp)) {
                        Text(r.candidateName ?: "-", style = MaterialTheme.typography.titleMedium)
                        Text(listOfNotNull(r.addressLabel, r.submittedAt?.take(10)).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        // The chip appears only when the official has already decided on this
                        // submission.
                        if (r.myDecision != null) StatusChip(r.myDecision)
                    }
                }
            }
        }
    }
}

/**
 * Takes star-projected states and casts them to concrete types. Because generics are erased, these
 * unchecked casts do not fail here; a state of the wrong type would only fail where the call reads
 * or writes it. Returns the launched Job typed as Any?.
 */
@Suppress("UNCHECKED_CAST")
internal fun launchIdentityReviewSubmit(
    scope: CoroutineScope, kind: String, id: Long, busy: MutableState<*>, role: MutableState<*>, myOpenRoles: Set<String>,
    decision: MutableState<*>, docsChecked: MutableState<*>, faceChecked: MutableState<*>, note: MutableState<*>,
    notice: MutableState<*>, reload: MutableState<*>, error: MutableState<*>,
): Any? = scope.launch(
    block = IdentityReviewSubmitCall(
        kind, id, busy as MutableState<Boolean>, role as MutableState<String>, myOpenRoles, decision as MutableState<String>,
        docsChecked as MutableState<Boolean>, faceChecked as MutableState<Boolean>, note as MutableState<String>,
        notice as MutableState<String>, reload as MutableState<Int>, error as MutableState<String>,
    )
)

/** Tutup pesan berhasil. */
@Suppress("UNCHECKED_CAST")
internal fun dismissIdentityReviewNotice(
    scope: CoroutineScope, kind: String, id: Long, busy: MutableState<*>, role: MutableState<*>, notice: MutableState<*>, error: MutableState<*>,
): Any? { (notice as MutableState<String>).value = ""; return null }

/** Tutup pesan galat. */
@Suppress("UNCHECKED_CAST")
internal fun dismissIdentityReviewError(
    scope: CoroutineScope, kind: String, id: Long, busy: MutableState<*>, role: MutableState<*>, notice: MutableState<*>, error: MutableState<*>,
): Any? { (error as MutableState<String>).value = ""; return null }

@Composable
fun IdentityReviewDetailScreen(kind: String, id: Long, onBack: () -> Unit) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val busy = remember { mutableStateOf(false) }
    // Stays empty until a role chip is tapped. With a single role no chips are drawn, so it
    // remains empty, and the call also receives the role set.
    val role = remember { mutableStateOf("") }
    val decision = remember { mutableStateOf("approve") }
    val docsChecked = remember { mutableStateOf(false) }
    val faceChecked = remember { mutableStateOf(false) }
    val note = remember { mutableStateOf("") }
    val notice = remember { mutableStateOf("") }
    val reload = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf("") }
    val videoFile = remember { mutableStateOf<File?>(null) }
    // The Loader key combines kind, id and the reload counter.
    Loader(listOf(kind, id, reload.value), { Repo.identityReviewDetail(kind, id) }) { d ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp)) {
                        InfoRow("Nama", d.name ?: "-")
                        InfoRow("NIK", d.nik ?: "-")
                        InfoRow("No. KK", d.noKk ?: "-")
                        InfoRow("Alamat", d.address ?: "-")
                        StatusChip(d.status ?: "")
                    }
                }
            }
            // Only documents flagged as present get an item. With hasKtp and hasFacePhoto true and
            // hasKk false, sections for KTP and FACE are drawn.
            listOf("ktp" to d.hasKtp, "kk" to d.hasKk, "face" to d.hasFacePhoto).filter { it.second }.forEach { (which, _) ->
                item {
                    // Fetched per document and keyed by which. The value starts null and any
                    // failure also leaves it null, so the title shows without an image.
                    val bytes = produceState<ByteArray?>(null, which) { value = runCatching { Repo.identityImage(kind, id, which) }.getOrNull() }.value
                    SectionTitle("Dokumen ${which.uppercase()}")
                    // The raw bytes are handed to Coil as the image model.
                    if (bytes != null) AsyncImage(model = bytes, contentDescription = which, modifier = Modifier.fillMaxWidth().height(200.dp))
                }
            }
            if (d.hasFaceVideo) item {
                Column {
                    // The downloaded file goes into videoFile, whose path and byte size are shown
                    // below once set.
                    OutlinedButton({ scope.launch(block = IdentityReviewVideoDownloadCall(kind, id, context, busy, videoFile, error)) }, enabled = !busy.value) {
                        Text("Unduh video wajah")
                    }
                    videoFile.value?.let { Text("Video tersimpan: ${it.absolutePath} (${it.length()} bita)", style = MaterialTheme.typography.bodySmall) }
                }
            }
            items(d.decisions.size) { i ->
                val dec = d.decisions[i]
                Text(listOfNotNull(dec.role, dec.decision, dec.reviewerName, dec.note).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
            }
            item {
                // Messages are drawn as buttons; tapping one runs the matching dismiss click
                // object built with the same states.
                if (notice.value.isNotBlank()) TextButton({ IdentityReviewNoticeDismissClick(scope, kind, id, busy, role, notice, error)() }) { Text(notice.value) }
                if (error.value.isNotBlank()) TextButton({ IdentityReviewErrorDismissClick(scope, kind, id, busy, role, notice, error)() }) { Text(error.value, color = MaterialTheme.colorScheme.error) }
            }
            // The review form appears only when the official holds at least one role for this
            // submission; role chips appear only when there are several.
            if (d.myRoles.isNotEmpty()) item {
                Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    SectionTitle("Telaah")
                    if (d.myRoles.size > 1) Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        d.myRoles.forEach { r -> FilterChip(role.value == r, { role.value = r }, { Text(r) }) }
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(docsChecked.value, { docsChecked.value = it }); Text("Dokumen sudah diperiksa")
                    }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(faceChecked.value, { faceChecked.value = it }); Text("Wajah sudah dicocokkan")
                    }
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        FilterChip(decision.value == "approve", { decision.value = "approve" }, { Text("Setujui") })
                        FilterChip(decision.value == "reject", { decision.value = "reject" }, { Text("Tolak") })
                    }
                    OutlinedTextField(note.value, { note.value = it }, Modifier.fillMaxWidth(), label = { Text("Catatan") })
                    // Enabled only by busy: the checkboxes and note are not required by this
                    // screen. The submission receives the roles as a set.
                    Button({ IdentityReviewSubmitClick(scope, kind, id, busy, role, d.myRoles.toSet(), decision, docsChecked, faceChecked, note, notice, reload, error)() }, enabled = !busy.value) {
                        Text("Kirim telaah")
                    }
                }
            }
        }
    }
}

@Composable
fun NonpermanentScreen() {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    val decision = remember { mutableStateOf("approve") }
    val note = remember { mutableStateOf("") }
    // Uses null for no message, unlike the domicile queue's empty string; Messages treats both
    // alike.
    val notice = remember { mutableStateOf<String?>(null) }
    val openId = remember { mutableStateOf<Long?>(null) }
    val reload = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf<String?>(null) }
    Loader(reload.value, { Repo.nonpermanentList() }) { items ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Messages(notice.value, error.value) }
            if (items.isEmpty()) item { EmptyState("Belum ada data pendatang.") }
            items(items.size) { i ->
                val item = items[i]
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(item.name ?: "-", style = MaterialTheme.typography.titleMedium)
                        Text(listOfNotNull(item.originLabel, item.localUnitLabel, item.notes).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        StatusChip(item.status ?: "")
                        if (item.canReview && openId.value == item.id) {
                            DecisionForm(listOf("approve" to "Setujui", "reject" to "Tolak"), decision, note, busy.value) {
                                // Cleared to null here, matching this screen's null convention.
                                error.value = null
                                scope.launch(block = NonpermanentReviewSubmitCall(item, busy, decision, note, notice, openId, reload, error))
                            }
                        } else if (item.canReview) OutlinedButton({ openId.value = item.id }) { Text("Tinjau") }
                    }
                }
            }
        }
    }
}

@Composable
fun CourierRecScreen() {
    val scope = rememberCoroutineScope()
    val busy = remember { mutableStateOf(false) }
    // Boolean decision defaulting to recommend; DecisionForm's chips map true and false to the two
    // labels.
    val support = remember { mutableStateOf(true) }
    val note = remember { mutableStateOf("") }
    val notice = remember { mutableStateOf("") }
    val openId = remember { mutableStateOf<Long?>(null) }
    val reload = remember { mutableStateOf(0) }
    val error = remember { mutableStateOf("") }
    // Keyed by the reload counter, which the submit call also receives.
    Loader(reload.value, { Repo.courierRecommendations() }) { items ->
        LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item { Messages(notice.value, error.value) }
            if (items.isEmpty()) item { EmptyState("Tidak ada pengajuan kurir.") }
            items(items.size) { i ->
                val item = items[i]
                Card(Modifier.fillMaxWidth()) {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                        Text(item.applicantName ?: "-", style = MaterialTheme.typography.titleMedium)
                        Text(listOfNotNull(item.domicileLabel, item.appliedAt?.take(10)).joinToString(" · "), style = MaterialTheme.typography.bodySmall)
                        // Items are matched by courierId. Unlike the other queues there is no
                        // canReview check, so every item offers a review.
                        if (openId.value == item.courierId) {
                            DecisionForm(listOf(true to "Rekomendasikan", false to "Tidak"), support, note, busy.value) {
                                error.value = ""
                                scope.launch(block = CourierRecSubmitCall(item, busy, support, note, notice, openId, reload, error))
                            }
                        } else OutlinedButton({ openId.value = item.courierId }) { Text("Tinjau") }
                    }
                }
            }
        }
    }
}

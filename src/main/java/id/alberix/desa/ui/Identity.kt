/*
 * Drives the resident identity (KYC) flow, plus the profile and family screens. KycScreen fetches
 * the identity status and shows a verified card, a pending card or KycWizard. The wizard keeps
 * every form field in remembered MutableState holders. It hands those holders to the step
 * composables, so all steps read and write the same data and move forward by setting the shared
 * phase. Its local submit helper sets the busy flag, runs a suspend block, then either advances
 * the phase or calls the reload callback. That callback bumps KycScreen's reload counter, which is
 * the key given to Loader. Picked images and recorded videos are copied into the cache directory
 * by copyUriToFile before upload.
 */
package id.alberix.desa.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.FaceChallengeDto
import id.alberix.desa.data.FamilyMemberDto
import id.alberix.desa.data.HomeData
import id.alberix.desa.data.IdentityStatusDto
import id.alberix.desa.data.Repo
import id.alberix.desa.data.RtUnitDto
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Copies the content at uri into a new cache file and returns it. It returns null in three cases:
 * the resolver gives no stream, the copy is empty, or any exception is thrown. For example, prefix
 * "ktp" and ext "jpg" give a file named "ktp-<current millis>.jpg".
 */
internal fun copyUriToFile(context: Context, uri: Uri, prefix: String, ext: String): File? = try {
    // The millisecond timestamp gives each copy its own name, unless two copies start within the
    // same millisecond.
    val out = File(context.cacheDir, "$prefix-${System.currentTimeMillis()}.$ext")
    // If openInputStream returns null, the use block is skipped and the whole expression becomes
    // null. Otherwise use yields the byte count from copyTo, and the let then checks the size of
    // the file on disk.
    context.contentResolver.openInputStream(uri)?.use { input ->
        FileOutputStream(out).use { input.copyTo(it) }
    }?.let { if (out.length() > 0) out else null }
} catch (_: Exception) {
    // Every failure reduces to null, so callers only need a null check and never a try block.
    null
}

/** Kartu lebar penuh; isinya bertumpuk dengan jarak seragam. */
@Composable
internal fun DCard(content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** Baris label–nilai; sama dengan [InfoRow]. */
@Composable
internal fun KvRow(label: String, value: String) = InfoRow(label, value)

/**
 * Flattens a JSON action value into comma-separated text. A primitive gives its content, without
 * quotes for strings. An array recurses into each element. An object keeps only its values and
 * drops the keys. For example, ["a", {"k": "b"}] gives "a, b". An empty array or object joins to
 * "", and takeIf turns that into null.
 */
internal fun renderActions(el: JsonElement?): String? = when (el) {
    null -> null
    is JsonPrimitive -> el.content
    is JsonArray -> el.mapNotNull { renderActions(it) }.joinToString(", ").takeIf { it.isNotBlank() }
    is JsonObject ->
        el.entries.joinToString(", ") { (_, v) -> renderActions(v).orEmpty() }.takeIf { it.isNotBlank() }
}

/**
 * Top-level identity screen. It fetches the identity status and picks one of three views from it.
 */
@Composable
fun KycScreen(onOpenVerification: () -> Unit) {
    // Counter used only as a key. Each increment from the pending card or the wizard changes the
    // key that Loader receives.
    var reload by remember { mutableStateOf(0) }
    Loader(reload, { Repo.identityStatus() }) { dto ->
        val app = dto.application
        // The order of these checks matters. A verified identity wins even if an application is
        // still marked pending. Every other status, including rejected or no application at all,
        // falls through to the wizard.
        when {
            dto.hasVerifiedIdentity -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item {
                        DCard {
                            Text("Identitas Terverifikasi", style = MaterialTheme.typography.titleLarge)
                        }
                    }
                }
            }
            // Pending is shown when either the account-level status or the application's status is
            // "pending".
            dto.identityStatus == "pending" || app?.status == "pending" ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize().padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    item {
                        DCard {
                            Text("Identitas Diajukan", style = MaterialTheme.typography.titleLarge)
                            Spacer(Modifier.height(4.dp))
                            Text("Pengajuan identitas sedang menunggu review pengurus desa.")
                            // A null missingCount counts as 0, so the line appears only when the
                            // count is positive.
                            if ((app?.missingCount ?: 0) > 0) {
                                Text("Wajah tersedia tapi belum tercapture: ${app?.missingCount}",
                                    color = MaterialTheme.colorScheme.onSurfaceVariant)
                            }
                            OutlinedButton(onClick = { reload++ }) { Text("Muat Ulang") }
                        }
                    }
                }
            else ->
                KycWizard(dto, onOpenVerification) { reload++ }
        }
    }
}

/** Stepper tracker (WhatsApp → Cek Data → Data Diri → Dokumen → Wajah). */
@Composable
internal fun Stepper(step: Int) {
    // The five labels match wizard phases 0 to 4, so the step index and the phase are the same
    // number.
    val labels = listOf("WhatsApp", "Cek Data", "Data Diri", "Dokumen", "Wajah")
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        labels.forEachIndexed { i, l ->
            val done = i <= step
            // Equal weights give each step the same width whatever its label length.
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Box(
                    Modifier.size(30.dp).clip(CircleShape).background(
                        if (done) MaterialTheme.colorScheme.primary
                        else MaterialTheme.colorScheme.surfaceVariant
                    ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        if (i < step) "✓" else "${i + 1}",
                        color = if (done) MaterialTheme.colorScheme.onPrimary
                        else MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.labelLarge,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    l,
                    style = MaterialTheme.typography.labelSmall,
                    color = if (i == step) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.onSurfaceVariant,
                    fontWeight = if (i == step) FontWeight.Bold else FontWeight.Normal
                )
            }
        }
    }
}

/**
 * Wizard KYC warga. Entry lewat verifikasi WhatsApp (No. HP + KTA), lalu cek data,
 * data diri, dokumen, dan video wajah.
 */
@Composable
private fun KycWizard(
    dto: IdentityStatusDto,
    onOpenVerification: () -> Unit,
    onReload: () -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // The starting phase is the first unfinished step. Finished documents go to 4 (face), finished
    // data goes to 3 (documents), and a verified contact goes to 1 (check data); otherwise the
    // wizard starts at 0. The value is computed once, so a new dto from a reload does not move the
    // phase while the wizard stays composed.
    val phaseState = remember { mutableStateOf(if (dto.steps.documents) 4 else if (dto.steps.data) 3 else if (dto.hasVerifiedContact) 1 else 0) }
    // The raw holders are kept next to their delegated vars. The step composables get the holders,
    // and this function reads and writes the same state through the vars.
    var phase by phaseState
    val busy = remember { mutableStateOf(false) }
    var submitting by busy
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    // Form fields shared across steps. Check data fills nik, noKk and nama, and the data step
    // later receives them again.
    val nik = remember { mutableStateOf("") }
    val noKk = remember { mutableStateOf("") }
    val nama = remember { mutableStateOf("") }
    val checkNote = remember { mutableStateOf<String?>(null) }
    val tempatLahir = remember { mutableStateOf("") }
    val tanggalLahir = remember { mutableStateOf("") }

    val home = remember { mutableStateOf<HomeData?>(null) }
    val units = remember { mutableStateOf<List<RtUnitDto>>(emptyList()) }
    val alamat = remember { mutableStateOf("") }
    // Default choices shown in the data step until the user picks others.
    val gender = remember { mutableStateOf("L") }
    val religion = remember { mutableStateOf("Islam") }
    val maritalStatus = remember { mutableStateOf("Kawin") }
    val relation = remember { mutableStateOf("Kepala Keluarga") }
    val selectedUnit = remember { mutableStateOf<RtUnitDto?>(null) }

    val ktpFile = remember { mutableStateOf<File?>(null) }
    val ktpUri = remember { mutableStateOf<Uri?>(null) }
    val challenge = remember { mutableStateOf<FaceChallengeDto?>(null) }
    val wajahState = remember { mutableStateOf<File?>(null) }
    var wajahFile by wajahState
    var faceConsent by remember { mutableStateOf(false) }

    // A cancelled pick returns null and leaves the earlier choice untouched. ktpUri is set even
    // when the copy fails, so ktpUri can be non-null while ktpFile is null.
    val ktpPicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            ktpUri.value = uri
            ktpFile.value = copyUriToFile(context, uri, "ktp", "jpg")
        }
    }
    // A cancelled recording has no result data, so the previous video file is kept.
    val videoCapture = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { res ->
        res.data?.data?.let { uri -> wajahFile = copyUriToFile(context, uri, "wajah", "mp4") }
    }

    // Runs once for the wizard. Home data is fetched before the units. A failed fetch becomes null
    // or an empty list, so the data step can still render.
    LaunchedEffect(Unit) {
        home.value = try { Repo.home() } catch (_: Exception) { null }
        units.value = try { Repo.domicileUnits() } catch (_: Exception) { emptyList() }
    }
    // Re-runs on every phase change but loads the challenge only when the face step is reached and
    // no challenge is loaded yet.
    LaunchedEffect(phase) {
        if (phase == 4 && challenge.value == null) {
            loadFaceChallenge(challenge)
        }
    }

    /** Jalankan [block] lalu navigasi ke [next] (-1 = selesai/refresh status). */
    fun submit(next: Int, block: suspend () -> Unit) {
        // Both flags change before the coroutine starts, so the submit button is disabled and the
        // old error is cleared on the next frame.
        submitting = true
        error = null
        scope.launch {
            try {
                block()
                // A next value of -1 hands control back to KycScreen through onReload instead of
                // changing the phase.
                if (next >= 0) phase = next else onReload()
            } catch (e: ApiException) {
                error = e.message
            } catch (_: Exception) {
                error = "Tidak dapat terhubung ke server desa."
            } finally {
                // The busy flag is cleared on success and on failure alike, so the buttons
                // re-enable.
                submitting = false
            }
        }
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text("Identitas Warga", style = MaterialTheme.typography.titleLarge)
            Text("Verifikasi lewat data referal, dokumen, dan video wajah.",
                color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // The rejection banner stays above the stepper on every phase while either status is
        // "rejected". It falls back to a generic prompt when no reviewer notes exist.
        if (dto.identityStatus == "rejected" || dto.application?.status == "rejected") {
            item {
                DCard {
                    Text("Permohonan ditolak", style = MaterialTheme.typography.titleMedium,
                        color = MaterialTheme.colorScheme.error)
                    Text(dto.application?.reviewerNotes ?: "Silakan periksa dan lengkapi pengajuan Anda.")
                }
            }
        }
        item { Stepper(phase) }
        // Errors from submit or from the step composables appear just under the stepper.
        error?.let { item { Text(it, color = MaterialTheme.colorScheme.error) } }

        // Phase 4 and any higher value both show the face video step.
        when (phase) {
            0 -> item {
                DCard {
                    Text("Mulai via WhatsApp", style = MaterialTheme.typography.titleLarge)
                    Text(
                        "Verifikasi flow sekarang mulai lewat No. HP & KTA. Sistem akan mencocokkan " +
                            "data di database RT/RW, mengirim kode verifikasi via WhatsApp, lalu melanjutkan " +
                            "ke wizard selfie + video wajah.",
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                    Button(onClick = onOpenVerification) {
                            Text("Masukkan No. HP + KTA")
                        }
                    OutlinedButton(onClick = onReload) { Text("Muat Ulang Status") }
                }
            }

            // The step composables get the raw busy, error and phase holders rather than submit,
            // so they can set those values themselves.
            1 -> item { IdentityKycWizardItem(scope, onReload, nik, noKk, nama, checkNote, busy, errorState, phaseState) }

            2 -> item {
                KycWizardCardItem(scope, onReload, tempatLahir, tanggalLahir, gender, religion, maritalStatus, relation,
                    selectedUnit, units, alamat, busy, nik, noKk, nama, home, errorState, phaseState)
            }

            3 -> item { KycWizardDocumentItem(ktpPicker, scope, onReload, ktpUri, ktpFile, busy, errorState, phaseState) }

            else -> item {
                DCard {
                    Text("Video Wajah", style = MaterialTheme.typography.titleLarge)
                    // Until a challenge loads, the text shows a default label and a duration of 3
                    // seconds.
                    Text("Challenge: ${challenge.value?.label ?: "Wajah menghadap kamera"}  •  ${challenge.value?.durationSeconds ?: 3} detik",
                        color = MaterialTheme.colorScheme.onSurfaceVariant)
                    OutlinedButton(
                        onClick = {
                            videoCapture.launch(Intent(MediaStore.ACTION_VIDEO_CAPTURE))
                        },
                        modifier = Modifier.fillMaxWidth().height(180.dp)
                    ) { VideoButtonLabel(wajahState) }
                    wajahFile?.let { Text("Video terpilih: ${it.name}", color = MaterialTheme.colorScheme.onSurfaceVariant) }
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Checkbox(checked = faceConsent, onCheckedChange = { faceConsent = it })
                        Text("Saya setuju video wajah dipakai untuk verifikasi identitas.")
                    }
                    // The button is enabled only while not submitting, with a video chosen and
                    // consent ticked. That is the condition that makes wajahFile!! hold when it is
                    // pressed.
                    Button(
                        onClick = {
                            submit(-1) {
                                // The video is uploaded first and the application is submitted
                                // second. If the first call throws, kycSubmit is never reached and
                                // the user stays on this step. Without a loaded challenge the
                                // video goes up with an empty challenge id.
                                uploadIdentityFace(wajahFile!!, challenge.value ?: FaceChallengeDto())
                                Repo.kycSubmit()
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !submitting && wajahFile != null && faceConsent
                    ) { SubmitButtonLabel(busy) }
                }
            }
        }
    }
}

/** Field read-only dengan dropdown; [onPick] menerima indeks opsi yang dipilih. */
@Composable
internal fun PickerFieldKyc(label: String, value: String, options: List<String>, onPick: (Int) -> Unit) {
    // Menu open state is local to each picker, so several pickers on one form open independently.
    var expanded by remember { mutableStateOf(false) }
    Box(Modifier.fillMaxWidth()) {
        OutlinedTextField(
            value = value,
            onValueChange = {},
            modifier = Modifier.fillMaxWidth(),
            readOnly = true,
            label = { Text(label) },
            trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) }
        )
        // Placed after the read-only field and sized to the parent, this overlay sits on top and
        // catches taps to open the menu.
        Box(Modifier.matchParentSize().clickable { expanded = true })
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // The callback gets the index rather than the text, so the caller maps it to its own
            // list of values.
            options.forEachIndexed { i, option ->
                DropdownMenuItem(
                    text = { Text(option) },
                    onClick = {
                        onPick(i)
                        expanded = false
                    }
                )
            }
        }
    }
}

/** Profil saya — Pribadi + Kewarganegaraan/Pendidikan/Pekerjaan + Domisili. */
@Composable
fun ProfileScreen() {
    // The constant key "my-profile" is passed to Loader together with the profile fetch.
    Loader("my-profile", { Repo.myProfile() }) { p ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item { Text("Profil Saya", style = MaterialTheme.typography.titleLarge) }
            // Data kependudukan, lalu alamat bila akun tertaut data penduduk.
            item { ProfileResidentCard(p.resident)(this) }
            // The address card is added only when a resident record is present.
            p.resident?.let { r -> item { ProfileAddressCard(r)(this) } }
        }
    }
}

/** Keluarga saya — kartu per anggota. */
@Composable
fun FamilyScreen() {
    Loader("my-family", { Repo.myFamily() }) { fam ->
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            item {
                DCard {
                    // Missing KK number or domicile label is shown as "-".
                    KvRow("Nomor KK", fam.kkNumber ?: "-")
                    KvRow("Domisili", fam.domicileLabel ?: "-")
                }
            }
            // One card per family member, in the order the list gives them.
            items(fam.members) { m -> familyMemberItem(m) }
        }
    }
}

/** Satu anggota keluarga: nama (ditandai bila akun sendiri), hubungan, jenis kelamin, tanggal lahir. */
@Composable
private fun familyMemberItem(m: FamilyMemberDto) = DCard {
    // "(Anda)" is appended only to the member flagged as the current account.
    Text(m.namaLengkap + if (m.isSelf) " (Anda)" else "", style = MaterialTheme.typography.titleMedium)
    KvRow("Hubungan", m.hubunganKeluarga ?: "-")
    KvRow("Jenis kelamin", m.jenisKelamin ?: "-")
    KvRow("Tanggal lahir", m.tanggalLahir ?: "-")
}

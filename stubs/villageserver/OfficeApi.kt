// STAND-IN of the village server (not the real one): the village officials' desk (letters, domicile,
// identity, non-permanent residents, courier recommendations) and the posyandu cadre's desk.
package villageserver

import java.time.LocalDate
import java.util.Base64

fun Call.official(flag: String? = null): Rec {
    val off = me().obj("official") ?: fail(403, "Akses khusus perangkat desa.")
    if (flag != null && off[flag] != true) fail(403, "Anda tidak berwenang untuk tindakan ini.")
    return off
}

private fun Call.decision(): String = when (str("decision")?.lowercase()) {
    "approve", "approved", "setuju", "support", "accept" -> "approved"
    "reject", "rejected", "tolak" -> "rejected"
    else -> fail(422, "Keputusan harus approve atau reject.")
}

private fun Call.noteFor(decision: String, key: String = "note"): String? =
    str(key).also { if (decision == "rejected" && it == null) fail(422, "Catatan wajib diisi bila menolak.") }

// --- letters ---

fun Call.officialLetter(): Rec { official("letter_staff"); return db.find("letters", id(), "Surat") }

private fun Call.applicant(l: Rec) = db.user(l.longOf("user_id"))

fun Call.letterDetail(l: Rec): Any? {
    val r = applicant(l)?.let { residentOf(it) }
    val signer = db.user(l.longOf("signer_user_id"))
    return rec("id" to l["id"], "number" to l["number"], "title" to (l["subject"] ?: letterTitle(l)), "type_label" to letterTitle(l),
        "applicant_name" to applicant(l)?.get("name"), "applicant_nik" to r?.get("nik"), "purpose" to l["keperluan"],
        "status" to l["status"], "status_label" to statusLabel(l.stringOf("status")), "subject" to l["subject"], "body_text" to l["body_text"],
        "division" to db.table("letter_divisions").find { it.longOf("id") == l.longOf("division_id") }, "signature_type" to l["signature_type"],
        "signer" to signer?.let { rec("name" to it["name"], "capacity" to l["signer_capacity"]) }, "signer_user_id" to l["signer_user_id"],
        "signer_authority_reference" to l["signer_authority_reference"], "rejection_note" to l["rejection_note"],
        "can_approve" to (l["status"] == "awaiting_approval" && me().obj("official")?.get("can_approve_letters") == true),
        "signer_options" to db.table("users").filter { it["official"] != null }.map { u ->
            rec("user_id" to u["id"], "name" to u["name"], "capacity" to u.obj("official")!!.recs("roles").firstOrNull()?.get("label")) },
        "logs" to l.list("logs"), "created_at" to l["created_at"])
}

private fun Call.logLetter(l: Rec, action: String, note: String? = null) =
    l.list("logs").add(rec("action" to action, "actor_name" to me()["name"], "note" to note, "created_at" to db.now()))

fun Call.officialLetters(): Any? {
    official("letter_staff")
    return rec("letters" to db.table("letters").filter { it["status"] != "submitted" }.reversed().map {
        rec("id" to it["id"], "number" to it["number"], "title" to (it["subject"] ?: letterTitle(it)), "applicant_name" to applicant(it)?.get("name"),
            "status" to it["status"], "created_at" to it["created_at"])
    })
}

fun Call.letterRequests(): Any? {
    official("letter_staff")
    return rec("requests" to db.table("letters").filter { it["status"] == "submitted" }.map {
        rec("id" to it["id"], "title" to letterTitle(it), "applicant_name" to applicant(it)?.get("name"), "purpose" to it["keperluan"],
            "status" to it["status"], "created_at" to it["created_at"])
    })
}

fun Call.prepareLetter(): Any? {
    val l = officialLetter()
    if (l["status"] != "submitted") fail(422, "Permintaan surat ini sudah diproses.")
    val div = db.find("letter_divisions", long("letter_division_id") ?: fail(422, "Bidang surat wajib dipilih."), "Bidang surat")
    l.putAll(rec("division_id" to div["id"], "subject" to need("subject", "Perihal surat wajib diisi."),
        "body_text" to need("body_text", "Isi surat wajib diisi."), "signature_type" to need("signature_type", "Jenis tanda tangan wajib dipilih."),
        "status" to "awaiting_approval"))
    logLetter(l, "prepared")
    db.notify(l.longOf("user_id"), "letter", "Surat sedang disiapkan", "${letterTitle(l)} menunggu tanda tangan Kepala Desa.")
    return letterDetail(l)
}

private fun Rec.isWet() = stringOf("signature_type")?.lowercase()?.let { it == "wet" || "basah" in it } == true

fun Call.letterApproval(): Any? {
    val l = officialLetter()
    val action = need("action", "Tindakan wajib dipilih.")
    if (l["status"] != "awaiting_approval") fail(422, "Surat tidak sedang menunggu persetujuan.")
    when (action) {
        "approve", "approve_kades" -> {
            if (official()["can_approve_letters"] != true) fail(403, "Hanya Kepala Desa yang dapat menyetujui surat.")
            if (l.isWet() && !bool("wet_signed_confirmed")) fail(422, "Konfirmasi tanda tangan basah wajib dicentang.")
            val div = db.table("letter_divisions").find { it.longOf("id") == l.longOf("division_id") }
            val seq = db.table("letters").count { it["number"] != null } + 1
            l.putAll(rec("status" to "approved", "approved_at" to db.now(), "wet_signed_confirmed" to bool("wet_signed_confirmed"),
                "number" to "%s/%03d/DS/%d".format(div?.get("code") ?: "470", seq, today().year)))
            if (l["signer_user_id"] == null) { l["signer_user_id"] = me()["id"]; l["signer_capacity"] = "Kepala Desa" }
            db.notify(l.longOf("user_id"), "letter", "Surat disetujui", "${letterTitle(l)} nomor ${l["number"]} sudah ditandatangani.")
        }
        "reject" -> {
            l["rejection_note"] = str("rejection_note") ?: fail(422, "Catatan penolakan wajib diisi.")
            l["status"] = "rejected"
            db.notify(l.longOf("user_id"), "letter", "Surat ditolak", "${letterTitle(l)} ditolak: ${l["rejection_note"]}")
        }
        else -> fail(422, "Tindakan $action tidak dikenal.")
    }
    logLetter(l, action, l.stringOf("rejection_note"))
    return letterDetail(l)
}

fun Call.letterSigner(): Any? {
    val l = officialLetter()
    if (l["status"] in setOf("approved", "rejected")) fail(422, "Surat sudah selesai; penanda tangan tidak dapat diubah.")
    val signer = db.user(long("signer_user_id") ?: fail(422, "Penanda tangan wajib dipilih.")) ?: fail(404, "Penanda tangan tidak ditemukan.")
    if (signer["official"] == null) fail(422, "Penanda tangan harus perangkat desa.")
    l.putAll(rec("signer_user_id" to signer["id"], "signer_capacity" to need("signer_capacity", "Jabatan penanda tangan wajib diisi."),
        "signer_authority_reference" to str("signer_authority_reference")))
    logLetter(l, "signer", "${signer["name"]} (${l["signer_capacity"]})")
    return letterDetail(l)
}

// --- domicile, non-permanent residents, courier recommendations ---

fun Call.domicileQueue(): Any? {
    official("can_review_domicile")
    return rec("items" to db.table("domicile").sortedBy { it["status"] != "pending" }.map { d ->
        val u = db.user(d.longOf("user_id"))
        rec("id" to d["id"], "resident_name" to u?.get("name"), "from_label" to unitLabel(unit(d.longOf("from_unit_id"))),
            "to_label" to unitLabel(unit(d.longOf("target_rt_id"))), "target_address" to d["new_alamat"], "effective_date" to d["effective_date"],
            "reason" to d["reason"], "status" to d["status"], "can_review" to (d["status"] == "pending"),
            "units" to listOf(d.longOf("from_unit_id"), d.longOf("target_rt_id")).map { rec("label" to unitLabel(unit(it)), "decision" to d["decision"]) })
    })
}

fun Call.domicileReview(): Any? {
    official("can_review_domicile")
    val d = db.find("domicile", id(), "Pengajuan domisili")
    if (d["status"] != "pending") fail(422, "Pengajuan ini sudah ditinjau.")
    val dec = decision()
    d.putAll(rec("status" to dec, "decision" to dec, "review_note" to noteFor(dec), "reviewed_by" to me()["id"]))
    if (dec == "approved") db.user(d.longOf("user_id"))?.let { residentOf(it) }?.let { it["unit_id"] = d["target_rt_id"]; it["alamat"] = d["new_alamat"]; it["domicile_since"] = d["effective_date"] }
    db.notify(d.longOf("user_id"), "review", "Pengajuan domisili ${statusLabel(dec).lowercase()}", d.stringOf("review_note") ?: "Pengajuan pindah domisili Anda telah ditinjau.")
    return rec("ok" to true, "status" to dec)
}

fun Call.nonpermanentList(): Any? {
    official("can_review_domicile")
    return rec("items" to db.table("nonpermanent").map {
        it.pick("id", "name", "origin_label", "status", "stage", "notes").apply {
            put("local_unit_label", unitLabel(unit(it.longOf("local_unit_id")))); put("can_review", it["status"] == "pending") }
    })
}

fun Call.nonpermanentReview(): Any? {
    official("can_review_domicile")
    val n = db.find("nonpermanent", id(), "Data pendatang")
    if (n["status"] != "pending") fail(422, "Data ini sudah ditinjau.")
    val dec = decision()
    n.putAll(rec("status" to dec, "stage" to "selesai", "review_note" to noteFor(dec), "reviewed_by" to me()["id"]))
    return rec("ok" to true, "status" to dec)
}

fun Call.courierRecommendations(): Any? {
    official("courier_recommender")
    return rec("items" to db.table("courier_profiles").filter { it["status"] == "pending" }.map { c ->
        val r = db.user(c.longOf("user_id"))?.let { residentOf(it) }
        rec("courier_id" to c["id"], "applicant_name" to db.user(c.longOf("user_id"))?.get("name"),
            "domicile_label" to (r?.let { unitLabel(unit(it.longOf("unit_id"))) } ?: c.list("service_dusun").joinToString(", ")), "applied_at" to c["applied_at"])
    })
}

/** The stand-in has no separate admin approval: a supporting recommendation approves the courier for a year. */
fun Call.courierRecommend(): Any? {
    official("courier_recommender")
    val c = db.find("courier_profiles", id(), "Pengajuan kurir")
    if (c["status"] != "pending") fail(422, "Pengajuan kurir ini sudah diproses.")
    val support = bool("support")
    c.putAll(rec("status" to if (support) "approved" else "rejected", "recommendation_note" to noteFor(if (support) "approved" else "rejected"),
        "valid_until" to if (support) today().plusYears(1).toString() else null, "recommended_by" to me()["id"]))
    db.notify(c.longOf("user_id"), "review", "Pengajuan kurir ${if (support) "disetujui" else "ditolak"}", c.stringOf("recommendation_note") ?: "Pengajuan kurir desa Anda telah diproses.")
    return rec("ok" to true, "status" to c["status"])
}

// --- identity reviews ---

private val REVIEW_ROLES = listOf("kades")

private fun Call.reviewApp(): Rec {
    official("can_review_domicile")
    if (params[0] != "kyc") fail(404, "Jenis telaah tidak dikenal.")
    return db.find("identity_applications", id(1), "Pengajuan identitas")
}

private fun Call.myReviewRoles() = me().obj("official")?.list("review_roles").orEmpty().map { it.toString() }
private fun openRoles(a: Rec) = REVIEW_ROLES.filter { r -> a.recs("decisions").none { it["role"] == r } }
private fun Call.appAddress(a: Rec): String {
    val data = a.obj("data") ?: rec()
    val u = unit(data.longOf("domicile_unit_id")) ?: db.table("residents").find { it.longOf("id") == a.longOf("resident_id") }?.let { unit(it.longOf("unit_id")) }
    return listOfNotNull(data.stringOf("alamat"), unitLabel(u)).joinToString(" · ")
}

fun Call.identityReviews(): Any? {
    official("can_review_domicile")
    return rec("items" to db.table("identity_applications").filter { it["status"] == "pending" }.map { a ->
        rec("kind" to "kyc", "id" to a["id"], "candidate_name" to a["name"], "address_label" to appAddress(a), "submitted_at" to a["submitted_at"],
            "my_roles" to myReviewRoles().filter { it in openRoles(a) },
            "my_decision" to a.recs("decisions").lastOrNull { it.longOf("reviewer_id") == me().longOf("id") }?.get("decision"))
    })
}

fun Call.identityReviewDetail(): Any? {
    val a = reviewApp()
    return rec("kind" to "kyc", "id" to a["id"], "candidate_name" to a["name"], "nik" to a["nik"], "no_kk" to a["no_kk"],
        "address_label" to appAddress(a), "status" to a["status"], "open_roles" to openRoles(a),
        "my_roles" to myReviewRoles().filter { it in openRoles(a) },
        "decisions" to a.recs("decisions").map { it.pick("role", "decision", "reviewer_name", "note") },
        "has_ktp" to (fileOf(a, "ktp") != null), "has_kk" to false, "has_face_photo" to false, "has_face_video" to (fileOf(a, "video") != null))
}

private fun fileOf(a: Rec, key: String): ByteArray? = a[key] as? ByteArray ?: a.stringOf("${key}_b64")?.let { Base64.getDecoder().decode(it) }

fun Call.identityFile(which: String): Any? {
    val a = reviewApp()
    val bytes = fileOf(a, if (which == "video") "video" else which) ?: fail(404, "Berkas tidak tersedia.")
    return Bytes(bytes, if (which == "video") "video/mp4" else "image/*")
}

fun Call.identityDecision(): Any? {
    val a = reviewApp()
    if (a["status"] != "pending") fail(422, "Pengajuan ini sudah selesai ditelaah.")
    val role = need("reviewer_role", "Peran penelaah wajib dipilih.")
    if (role !in myReviewRoles()) fail(403, "Anda tidak berwenang menelaah sebagai $role.")
    if (role !in openRoles(a)) fail(422, "Peran $role sudah memberi keputusan.")
    val dec = decision()
    if (dec == "approved" && !bool("documents_checked")) fail(422, "Pemeriksaan dokumen wajib dicentang.")
    a.recs("decisions").add(rec("role" to role, "decision" to dec, "reviewer_id" to me()["id"], "reviewer_name" to me()["name"],
        "note" to noteFor(dec, "review_note"), "documents_checked" to bool("documents_checked"), "face_checked" to bool("face_checked")))
    val u = db.user(a.longOf("user_id"))!!
    if (dec == "rejected") {
        a["status"] = "rejected"; a["reviewer_notes"] = str("review_note"); u["identity_status"] = "rejected"
        db.notify(u.longOf("id"), "review", "Pengajuan identitas ditolak", str("review_note")!!)
    } else if (openRoles(a).isEmpty()) {
        a["status"] = "approved"; u["identity_status"] = "verified"; u["resident_id"] = a["resident_id"]
        db.notify(u.longOf("id"), "review", "Identitas terverifikasi", "Identitas Anda telah diverifikasi pengurus desa.")
    }
    return identityReviewDetail()
}

// --- posyandu cadre ---

private fun Call.cadre(): Rec = me().also { if (it["posyandu_access"] != "manage") fail(403, "Akses khusus kader posyandu.") }
private fun Call.myPosts() = cadre().list("posyandu_post_ids").map { (it as Number).toLong() }
private fun Call.post(): Rec {
    val p = db.find("posyandu_posts", id(), "Pos posyandu")
    if (p.longOf("id") !in myPosts()) fail(403, "Anda bukan kader di pos ini.")
    return p
}

private fun Call.participantsOf(p: Rec) = db.table("posyandu_participants").filter { it.longOf("post_id") == p.longOf("id") }
private fun Call.postJson(p: Rec) = p.pick("id", "name", "location").apply { put("participants_count", participantsOf(p).count { it["active"] == true }) }
private fun Call.participantJson(p: Rec): Rec {
    val r = db.find("residents", p.longOf("resident_id"), "Penduduk")
    return rec("id" to p["id"], "resident_name" to r["nama_lengkap"], "nik" to r["nik"], "category" to p["category"],
        "category_label" to CATEGORY_LABELS[p.stringOf("category")], "active" to p["active"], "registered_at" to p["registered_at"],
        "tanggal_lahir" to r["tanggal_lahir"], "jenis_kelamin" to r["jenis_kelamin"], "age_months" to ageMonths(r.stringOf("tanggal_lahir")),
        "last_visit_date" to visitsOf(p).lastOrNull()?.get("visit_date"))
}

fun Call.cadrePosts() = rec("posts" to db.table("posyandu_posts").filter { it.longOf("id") in myPosts() }.map { postJson(it) })

fun Call.cadrePost(): Any? {
    val p = post()
    val q = query["search"]?.trim()?.lowercase().orEmpty()
    return rec("post" to postJson(p), "search" to q, "participants" to participantsOf(p).map { participantJson(it) }
        .filter { q.isEmpty() || q in it.stringOf("resident_name")!!.lowercase() || it.stringOf("nik")!!.contains(q) })
}

fun Call.cadreRegister(): Any? {
    val p = post()
    val nik = need("nik", "NIK wajib diisi.")
    if (!nik.matches(Regex("[0-9]{16}"))) fail(422, "NIK harus 16 digit.")
    val r = db.table("residents").find { it["nik"] == nik } ?: fail(422, "NIK tidak ditemukan di data penduduk.")
    val cat = need("category", "Kategori peserta wajib dipilih.").takeIf { it in CATEGORY_LABELS } ?: fail(422, "Kategori peserta tidak dikenal.")
    if (cat == "balita" && ageMonths(r.stringOf("tanggal_lahir")) >= 60) fail(422, "Peserta balita harus berusia di bawah 5 tahun.")
    if (participantsOf(p).any { it.longOf("resident_id") == r.longOf("id") && it["active"] == true }) fail(422, "Peserta sudah terdaftar di pos ini.")
    return participantJson(db.insert("posyandu_participants", rec("post_id" to p["id"], "resident_id" to r["id"], "category" to cat,
        "active" to true, "registered_at" to today().toString())))
}

private fun Call.participant(p: Rec): Rec =
    participantsOf(p).find { it.longOf("id") == id(1) } ?: fail(404, "Peserta tidak ditemukan.")

private fun Call.visitJson(v: Rec) = v.pick("id", "visit_date", "measurements", "assessment", "services", "notes")
    .apply { put("recorded_by_name", db.user(v.longOf("recorded_by"))?.get("name")) }

fun Call.cadreParticipant(): Any? {
    val part = participant(post())
    return rec("participant" to participantJson(part), "visits" to visitsOf(part).reversed().map { visitJson(it) })
}

private val SERVICE_KEYS = setOf("vitamin_a", "pmt", "imunisasi", "obat_cacing", "tablet_tambah_darah", "oralit")
private val MEASURE_KEYS = setOf("berat_badan", "tinggi_badan", "panjang_badan", "lingkar_kepala", "lila", "lingkar_lengan", "lingkar_perut", "gula_darah", "suhu")

fun Call.cadreVisit(): Any? {
    val part = participant(post())
    val date = str("visit_date") ?: today().toString()
    val d = runCatching { LocalDate.parse(date) }.getOrElse { fail(422, "Tanggal kunjungan harus berformat YYYY-MM-DD.") }
    if (d.isAfter(today())) fail(422, "Tanggal kunjungan tidak boleh di masa depan.")
    val corrected = long("correct_visit_id")?.let { cid -> visitsOf(part).find { it.longOf("id") == cid } ?: fail(404, "Kunjungan yang dikoreksi tidak ditemukan.") }
    val m = rec(); val a = rec(); val s = rec()
    for ((k, v) in body) {
        val value = v?.toString()?.trim().orEmpty()
        if (value.isEmpty() || k in setOf("visit_date", "correct_visit_id", "notes", "catatan")) continue
        when {
            k in SERVICE_KEYS -> s[k] = if (value == "1" || value == "true") true else value
            k in MEASURE_KEYS || k.endsWith("_kg") || k.endsWith("_cm") -> m[k] = value.replace(',', '.').toDoubleOrNull() ?: fail(422, "Nilai $k harus berupa angka.")
            else -> a[k] = value
        }
    }
    if (m.isEmpty() && s.isEmpty()) fail(422, "Isi minimal satu hasil pengukuran atau layanan.")
    val v = db.insert("posyandu_visits", rec("participant_id" to part["id"], "visit_date" to date, "recorded_by" to me()["id"],
        "measurements" to m, "assessment" to a, "services" to s, "notes" to (str("notes") ?: str("catatan")), "corrects" to corrected?.get("id")))
    corrected?.set("corrected_by", v["id"])
    return visitJson(v)
}

/** Monthly figures computed from the recorded (uncorrected) visits at the cadre's posts. */
fun Call.cadreStatistics(): Any? {
    val month = query["month"]?.takeIf { it.isNotBlank() } ?: today().toString().take(7)
    if (!month.matches(Regex("[0-9]{4}-(0[1-9]|1[0-2])"))) fail(422, "Format bulan harus YYYY-MM.")
    val posts = db.table("posyandu_posts").filter { it.longOf("id") in myPosts() }
    val parts = posts.flatMap { participantsOf(it) }
    val visits = parts.flatMap { p -> visitsOf(p).filter { it.stringOf("visit_date")!!.startsWith(month) }.map { p to it } }
    fun count(key: String, f: (Rec) -> Any?) = visits.mapNotNull { (_, v) -> v.obj(key)?.let(f) }.groupingBy { it.toString() }.eachCount()
    return rec("month" to month, "total_visits" to visits.size, "participants_visited" to visits.map { it.first["id"] }.distinct().size,
        "participants_total" to parts.count { it["active"] == true },
        "by_category" to visits.distinctBy { it.first["id"] }.groupingBy { it.first.stringOf("category")!! }.eachCount(),
        "by_post" to posts.map { p -> rec("post_id" to p["id"], "name" to p["name"], "visits" to visits.count { it.first.longOf("post_id") == p.longOf("id") }) },
        "services" to SERVICE_KEYS.associateWith { k -> visits.count { it.second.obj("services")?.get(k) == true } }.filterValues { it > 0 },
        "nutrition" to count("assessment") { it["status_gizi"] })
}

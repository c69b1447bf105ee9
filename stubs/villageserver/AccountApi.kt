// STAND-IN of the village server (not the real one): accounts and sessions, Google sign-in stand-in,
// home and news, residents' letters and domicile requests, notifications, WhatsApp verification
// stand-in, identity (KYC) steps, profile, family, self-data and the family posyandu view.
package villageserver

import java.time.LocalDate
import java.time.Period
import java.util.Base64
import java.util.UUID
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

private val STATUS_ID = mapOf("pending" to "Menunggu", "approved" to "Disetujui", "rejected" to "Ditolak",
    "submitted" to "Diajukan", "awaiting_approval" to "Menunggu tanda tangan")
fun statusLabel(s: String?) = STATUS_ID[s] ?: s.orEmpty()

// --- residents and units ---

fun Call.residentOf(u: Rec): Rec? = db.table("residents").find { it.longOf("id") == u.longOf("resident_id") && u["resident_id"] != null }
fun Call.linkedResident(): Rec = residentOf(me()) ?: fail(403, "Akun belum tertaut data penduduk.")
fun Call.unit(id: Long?): Rec? = db.table("units").find { it.longOf("id") == id }
fun unitLabel(u: Rec?) = u?.let { "Dusun ${it["dusun_kampung"]} · RT ${it["rt"]}/RW ${it["rw"]}" } ?: "-"
fun unitJson(u: Rec) = u.pick("id", "dusun_kampung", "rt", "rw").also { it["label"] = unitLabel(u) }
fun ageMonths(birth: String?, at: LocalDate = today()): Int =
    birth?.let { runCatching { Period.between(LocalDate.parse(it), at).toTotalMonths().toInt() }.getOrNull() } ?: 0

fun Call.residentJson(r: Rec): Rec {
    val u = unit(r.longOf("unit_id"))
    return r.pick("nama_lengkap", "nik", "no_kk", "tempat_lahir", "tanggal_lahir", "jenis_kelamin", "agama",
        "status_perkawinan", "hubungan_keluarga", "pendidikan", "pekerjaan", "status_kependudukan", "alamat", "telepon")
        .apply { put("dusun_kampung", u?.get("dusun_kampung")); put("rt", u?.get("rt")); put("rw", u?.get("rw")) }
}

fun Call.userJson(u: Rec): Rec {
    val r = residentOf(u)
    val cp = db.table("courier_profiles").find { it.longOf("user_id") == u.longOf("id") }
    val off = u.obj("official")
    val posts = db.table("posyandu_posts").filter { p -> u.list("posyandu_post_ids").any { (it as Number).toLong() == p.longOf("id") } }
    return rec("id" to u["id"], "name" to u["name"], "email" to u["email"].orBlank(), "role" to u["role"],
        "is_app_admin" to false, "is_official" to (off != null), "posyandu_access" to (u["posyandu_access"] ?: "none"),
        "has_verified_identity" to (u["identity_status"] == "verified"), "identity_status" to u["identity_status"],
        "has_verified_whatsapp" to u.isTrue("phone_verified"), "phone" to u["phone"],
        "resident" to r?.let { residentJson(it).pick("nama_lengkap", "dusun_kampung", "rt", "rw", "tanggal_lahir", "jenis_kelamin") },
        "is_seller" to db.table("locations").any { it.longOf("seller_id") == u.longOf("id") },
        "courier" to cp?.pick("status", "valid_until"),
        "official" to off?.pick("roles", "letter_staff", "can_review_domicile", "courier_recommender"),
        "posyandu_posts" to posts.map { it.pick("id", "name", "location") })
}

private fun Any?.orBlank(): Any = this ?: ""

// --- sessions ---

fun Call.session(u: Rec) = rec("token" to srv.issueToken(u), "user" to userJson(u))

fun Call.login(): Any? {
    val email = str("email")
    val pw = body["password"]?.toString()
    if (email == null || pw.isNullOrEmpty()) fail(422, "Email dan kata sandi wajib diisi.")
    val u = db.table("users").find { it.stringOf("email").equals(email, true) || it.stringOf("phone") == email }
    if (u == null || u.stringOf("password") != pw) fail(422, "Email atau kata sandi salah.")
    return session(u)
}

fun Call.logout(): Any? {
    token?.let { srv.tokens.remove(it) }
    return rec("ok" to true)
}

fun Call.registerBasic(): Any? {
    val name = need("name", "Nama wajib diisi.")
    val phone = need("phone", "Nomor HP wajib diisi.").replace(" ", "")
    if (!phone.matches(Regex("\\+?[0-9]{9,15}"))) fail(422, "Nomor HP tidak valid.")
    val pw = body["password"]?.toString().orEmpty()
    if (pw.length < 8) fail(422, "Kata sandi minimal 8 karakter.")
    if (pw != body["password_confirmation"]?.toString()) fail(422, "Konfirmasi kata sandi tidak cocok.")
    if (db.table("users").any { it["phone"] == phone }) fail(422, "Nomor HP sudah terdaftar.")
    val u = db.insert("users", rec("name" to name, "email" to "", "password" to pw, "role" to "warga", "phone" to phone,
        "phone_verified" to false, "identity_status" to "unverified"))
    return session(u)
}

/** Google sign-in stand-in: the id token is base64url(header).base64url(payload). with an `email` claim. */
fun Call.googleAuth(): Any? {
    val t = need("id_token", "Token Google wajib diisi.")
    // Only the payload segment is decoded here, and no signature, audience or expiry is checked;
    // Google's own ID-token verification rejects a token that fails any of those three checks.
    val claims = t.split('.').takeIf { it.size >= 2 }?.let { p ->
        runCatching { Json.parseToJsonElement(Base64.getUrlDecoder().decode(p[1]).decodeToString()) as JsonObject }.getOrNull()
    } ?: fail(422, "Token Google tidak valid.")
    val email = claims["email"]?.jsonPrimitive?.contentOrNull ?: fail(422, "Token Google tidak memuat email.")
    val u = db.table("users").find { it.stringOf("email").equals(email, true) } ?: fail(422, "Akun Google $email belum terdaftar di desa.")
    return session(u)
}

fun Call.authConfig() = rec("base_url" to srv.baseUrl, "google_enabled" to true,
    "google_client_id" to "stand-in.apps.googleusercontent.com", "register_enabled" to true)

// --- home, letters, domicile ---

fun Call.home(): Any? {
    val v = db.cfg("village")
    val residents = db.table("residents")
    return rec("village_name" to v["name"], "village" to v,
        "stats" to rec("total_residents" to residents.size, "total_family_cards" to residents.map { it["no_kk"] }.distinct().size,
            "letters_issued" to db.table("letters").count { it["status"] == "approved" }),
        "apbdes" to db.seed["apbdes"], "news" to db.table("news"))
}

fun Call.letterTitle(l: Rec) = db.table("letter_types").find { it["code"] == l["jenis_surat"] }?.stringOf("label") ?: l.stringOf("jenis_surat").orEmpty()

fun Call.myLetters() = rec("items" to db.table("letters").filter { it.longOf("user_id") == me().longOf("id") }.reversed().map {
    rec("id" to it["id"], "title" to letterTitle(it), "status" to it["status"], "number" to it["number"],
        "subtitle" to listOfNotNull(it["number"], it["keperluan"], statusLabel(it.stringOf("status"))).joinToString(" · "))
})

fun Call.createLetter(): Any? {
    val u = me(); linkedResident()
    val jenis = need("jenis_surat", "Jenis surat wajib dipilih.")
    val type = db.table("letter_types").find { it["code"] == jenis || it["label"] == jenis } ?: fail(422, "Jenis surat tidak dikenal.")
    val l = db.insert("letters", rec("user_id" to u["id"], "jenis_surat" to type["code"],
        "keperluan" to need("keperluan", "Keperluan wajib diisi."), "keterangan_tambahan" to str("keterangan_tambahan"),
        "status" to "submitted", "created_at" to db.now()))
    db.notify(u.longOf("id"), "letter", "Pengajuan surat diterima", "${type["label"]} sedang diproses perangkat desa.")
    return (myLetters()["items"] as List<*>).first()
}

fun Call.domicileItem(d: Rec) = rec("id" to d["id"], "title" to "Pindah ke ${unitLabel(unit(d.longOf("target_rt_id")))}",
    "subtitle" to "${d["new_alamat"]} · efektif ${d["effective_date"]}", "status" to statusLabel(d.stringOf("status")))

fun Call.myDomicile() = rec("items" to db.table("domicile").filter { it.longOf("user_id") == me().longOf("id") }.reversed().map { domicileItem(it) })

fun Call.createDomicile(): Any? {
    val u = me(); val r = linkedResident()
    val target = unit(long("target_rt_id") ?: fail(422, "RT tujuan wajib dipilih.")) ?: fail(422, "RT tujuan tidak dikenal.")
    val alamat = need("new_alamat", "Alamat baru wajib diisi.")
    val date = need("effective_date", "Tanggal efektif wajib diisi.")
    runCatching { LocalDate.parse(date) }.getOrElse { fail(422, "Tanggal efektif harus berformat YYYY-MM-DD.") }
    val reason = need("reason", "Alasan pindah wajib diisi.")
    if (db.table("domicile").any { it.longOf("user_id") == u.longOf("id") && it["status"] == "pending" })
        fail(422, "Masih ada pengajuan domisili yang sedang diproses.")
    val d = db.insert("domicile", rec("user_id" to u["id"], "from_unit_id" to r["unit_id"], "target_rt_id" to target["id"],
        "new_alamat" to alamat, "effective_date" to date, "reason" to reason, "evidence" to str("evidence"),
        "status" to "pending", "created_at" to db.now()))
    return domicileItem(d)
}

fun Call.notifications(): Any? {
    val since = query["since"]?.let { parseStamp(it) ?: fail(422, "Parameter since tidak valid.") }
    val mine = db.table("notifications").filter { it.longOf("user_id") == me().longOf("id") }
        .filter { n -> since == null || parseStamp(n.stringOf("at")!!)!!.isAfter(since) }
    return rec("items" to mine.reversed().map { it.pick("key", "type", "title", "body", "at", "order_reference") },
        "note" to if (mine.isEmpty()) "Tidak ada pesan baru." else null)
}

// --- WhatsApp verification (stand-in: the OTP is printed, not sent) ---

fun Call.waInfo(): Any? {
    val u = me()
    val pending = db.table("wa_challenges").lastOrNull { it.longOf("user_id") == u.longOf("id") && it["state"] == "otp_sent" }
    return rec("phone" to u["phone"].orBlank(), "verified" to u.isTrue("phone_verified"), "verified_at" to u["phone_verified_at"],
        "status" to if (u.isTrue("phone_verified")) "verified" else pending?.get("state") ?: "unverified",
        "copy" to "Nomor WhatsApp dipakai untuk pesan layanan desa dan masuk posyandu.",
        "note" to if (u["phone"] == null) "Nomor WhatsApp belum tercatat." else "", "whatsapp_href" to "")
}

fun Call.waRequest(): Any? {
    val u = me()
    val phone = u.stringOf("phone") ?: fail(422, "Nomor WhatsApp belum tercatat. Lengkapi di Data Mandiri.")
    if (u.isTrue("phone_verified")) fail(422, "Nomor WhatsApp sudah terverifikasi.")
    db.table("wa_challenges").filter { it.longOf("user_id") == u.longOf("id") && it["state"] == "otp_sent" }.forEach { it["state"] = "cancelled" }
    val code = (100000..999999).random().toString()
    val c = db.insert("wa_challenges", rec("challenge_id" to UUID.randomUUID().toString(), "user_id" to u["id"], "code" to code,
        "state" to "otp_sent", "masked_number" to phone.take(5) + "****" + phone.takeLast(3), "attempts" to 0,
        "whatsapp_url" to "https://wa.me/6281100000000?text=VERIFIKASI"))
    srv.sendWhatsApp(phone, code)
    return c.pick("challenge_id", "state", "masked_number", "whatsapp_url")
}

private fun Call.waChallenge(id: String?): Rec = db.table("wa_challenges").lastOrNull {
    it.longOf("user_id") == me().longOf("id") && (if (id == null) it["state"] == "otp_sent" else it["challenge_id"] == id)
} ?: if (id == null) fail(422, "Belum ada kode OTP yang dikirim. Mulai verifikasi terlebih dahulu.") else fail(404, "Tantangan verifikasi tidak ditemukan.")

fun Call.waStatus() = waChallenge(params[0]).pick("challenge_id", "state")

fun Call.waConfirm(): Any? {
    val code = need("code", "Kode OTP wajib diisi.")
    val c = waChallenge(str("challenge_id"))
    if (c["state"] != "otp_sent") fail(422, "Tantangan verifikasi sudah tidak berlaku. Silakan mulai lagi.")
    if (c["code"] != code) {
        c["attempts"] = (c.longOf("attempts") ?: 0) + 1
        if (c.longOf("attempts")!! >= 5) c["state"] = "expired"
        fail(422, "Kode OTP salah.")
    }
    c["state"] = "used"
    me()["phone_verified"] = true; me()["phone_verified_at"] = db.now()
    return waInfo()
}

// --- identity (KYC) ---

private fun Call.latestApp(u: Rec) = db.table("identity_applications").lastOrNull { it.longOf("user_id") == u.longOf("id") }

private fun Call.draftApp(): Rec {
    val u = me()
    when (u["identity_status"]) {
        "verified" -> fail(422, "Identitas Anda sudah terverifikasi.")
        "pending" -> fail(422, "Pengajuan identitas sedang ditinjau pengurus desa.")
    }
    return latestApp(u)?.takeIf { it["status"] == "draft" }
        ?: db.insert("identity_applications", rec("user_id" to u["id"], "status" to "draft", "attempts" to 0, "steps" to rec(), "data" to rec()))
}

private fun Rec.step(name: String) = obj("steps")?.isTrue(name) == true
private fun Rec.done(name: String) { obj("steps")!![name] = true }

fun Call.identityStatus(): Any? {
    val u = me(); val a = latestApp(u)
    val draft = a?.takeIf { it["status"] == "draft" }
    return rec("identity_status" to (u["identity_status"] ?: "unverified"), "has_verified_identity" to (u["identity_status"] == "verified"),
        "has_verified_whatsapp" to u.isTrue("phone_verified"), "has_verified_contact" to u.isTrue("phone_verified"), "face_enabled" to true,
        "steps" to rec("check" to (draft?.step("check") == true), "data" to (draft?.step("data") == true),
            "documents" to (draft?.step("documents") == true), "face" to (draft?.step("face") == true)),
        "application" to a?.let { rec("status" to it["status"], "missing_count" to if (it.step("face")) 0 else 1, "reviewer_notes" to it["reviewer_notes"]) },
        "can_retry" to (u["identity_status"] == "rejected"))
}

/** Matches NIK + name (and KK, birth place and date when given) against the population data. */
fun Call.identityCheck(): Rec {
    val a = draftApp()
    if (!me().isTrue("phone_verified")) fail(422, "Verifikasi nomor WhatsApp terlebih dahulu.")
    if ((a.longOf("attempts") ?: 0) >= 3) return rec("match" to false, "blocked" to true, "message" to "Akun diblokir. Silakan mengulang dari awal.")
    val nik = need("nik", "NIK wajib diisi.")
    if (!nik.matches(Regex("[0-9]{16}"))) fail(422, "NIK harus 16 digit.")
    val name = str("name") ?: str("nama") ?: fail(422, "Nama wajib diisi.")
    val r = db.table("residents").find { it["nik"] == nik }
    fun differs(k: String, v: String?) = v != null && !r?.stringOf(k).equals(v, true)
    val problem = when {
        r == null -> "NIK tidak ditemukan di data kependudukan desa."
        db.table("users").any { it.longOf("resident_id") == r.longOf("id") && it.longOf("id") != me().longOf("id") } -> "NIK sudah tertaut ke akun lain."
        differs("nama_lengkap", name) -> "Nama tidak cocok dengan data kependudukan."
        differs("no_kk", str("no_kk")) -> "Nomor KK tidak cocok dengan data kependudukan."
        differs("tempat_lahir", str("tempat_lahir")) -> "Tempat lahir tidak cocok dengan data kependudukan."
        differs("tanggal_lahir", str("tanggal_lahir")) -> "Tanggal lahir tidak cocok dengan data kependudukan."
        else -> null
    }
    if (problem != null) {
        a["attempts"] = (a.longOf("attempts") ?: 0) + 1
        val left = 3 - a.longOf("attempts")!!
        return rec("match" to false, "blocked" to (left <= 0), "message" to if (left > 0) "$problem Sisa percobaan: $left." else "Akun diblokir. Silakan mengulang dari awal.")
    }
    a.putAll(rec("resident_id" to r!!["id"], "nik" to nik, "no_kk" to r["no_kk"], "name" to r["nama_lengkap"]))
    a.done("check")
    return rec("match" to true, "blocked" to false, "message" to "Data cocok dengan data kependudukan.")
}

fun Call.identityData(): Any? {
    var a = draftApp()
    if (!a.step("check")) {
        if (str("nik") == null) fail(422, "Cek data NIK terlebih dahulu.")
        identityCheck().let { if (it["match"] != true) fail(422, it.stringOf("message")!!) }
        a = draftApp()
    }
    if (body.keys.any { it !in setOf("nik", "no_kk", "nama", "name") }) {
        if (str("alamat") == null) fail(422, "Alamat wajib diisi.")
        long("domicile_unit_id")?.let { unit(it) ?: fail(422, "Wilayah RT tidak dikenal.") }
        a.obj("data")!!.putAll(body)
        a.done("data")
    }
    return identityStatus()
}

fun Call.identityDocuments(): Any? {
    val a = draftApp()
    if (!a.step("check")) fail(422, "Cek data NIK terlebih dahulu.")
    val file = files["identity_document"]
    val name = str("ktp_image")
    if (file == null && name == null) fail(422, "Foto dokumen identitas wajib diunggah.")
    a["ktp"] = file; a["ktp_name"] = name; a["document_source"] = str("document_source")
    a.done("documents")
    return identityStatus()
}

private val FACE_ACTIONS = listOf("turn_left" to "Tengok ke kiri lalu ke kanan", "nod" to "Anggukkan kepala dua kali", "blink" to "Kedipkan mata tiga kali")

fun Call.faceChallenge(): Any? {
    val (action, label) = FACE_ACTIONS.random()
    return db.insert("face_challenges", rec("challenge_id" to UUID.randomUUID().toString(), "user_id" to me()["id"],
        "action" to action, "label" to label, "duration_seconds" to 3)).pick("challenge_id", "action", "label", "duration_seconds")
}

fun Call.identityFace(): Any? {
    val a = draftApp()
    if (!a.step("documents")) fail(422, "Unggah dokumen identitas terlebih dahulu.")
    val video = files["face_video"]
    if (video == null && str("video_path") == null) fail(422, "Video wajah wajib direkam.")
    if ("face_consent" in body && !bool("face_consent")) fail(422, "Persetujuan penggunaan video wajah wajib dicentang.")
    str("face_challenge_id")?.let { id -> db.table("face_challenges").find { it["challenge_id"] == id } ?: fail(422, "Tantangan wajah tidak dikenal.") }
    a["video"] = video; a["face_action"] = str("action")
    a.done("face")
    return identityStatus()
}

fun Call.identitySubmit(): Any? {
    val a = draftApp()
    if (!a.step("data") || !a.step("documents")) fail(422, "Lengkapi data diri dan dokumen identitas terlebih dahulu.")
    a["status"] = "pending"; a["submitted_at"] = db.now()
    me()["identity_status"] = "pending"
    db.notify(me().longOf("id"), "review", "Pengajuan identitas terkirim", "Pengajuan identitas menunggu telaah pengurus desa.")
    return identityStatus()
}

// --- profile, family, self-data ---

fun Call.myProfile(): Any? {
    val u = me(); val r = residentOf(u)
    val gender = mapOf("L" to "Laki-laki", "P" to "Perempuan")
    return rec("user" to u.pick("name", "email", "phone", "identity_status").apply {
            put("has_verified_identity", u["identity_status"] == "verified"); put("has_verified_whatsapp", u.isTrue("phone_verified")) },
        "resident" to r?.let { residentJson(it) },
        "warga" to r?.let { rec("id" to "DS-%04d".format(it.longOf("id")), "nama" to it["nama_lengkap"], "nik" to it["nik"],
            "gender" to gender[it.stringOf("jenis_kelamin")], "hubungan_dalam_keluarga" to it["hubungan_keluarga"]) },
        "wni" to r?.let { "Kelahiran" },
        "education" to r?.let { rec("current_status" to rec("label" to it["pendidikan"])) },
        "occupation" to r?.let { rec("sector" to it["pekerjaan"]) },
        "current_domicile" to r?.let { rec("domicile_label" to unitLabel(unit(it.longOf("unit_id"))), "alamat" to it["alamat"],
            "domicile_started_at" to it["domicile_since"]) })
}

fun Call.myFamily(): Any? {
    val r = linkedResident()
    val members = db.table("residents").filter { it["no_kk"] == r["no_kk"] }
    val head = members.find { it["hubungan_keluarga"] == "Kepala Keluarga" } ?: r
    return rec("card" to rec("id" to head["id"], "no_kk" to r["no_kk"], "alamat" to head["alamat"], "kepala_keluarga" to head["nama_lengkap"]),
        "members" to members.map { it.pick("id", "nama_lengkap", "hubungan_keluarga", "jenis_kelamin", "tanggal_lahir").apply { put("is_self", it === r) } },
        "kk_number" to r["no_kk"], "domicile_label" to unitLabel(unit(head.longOf("unit_id"))))
}

private val SELF_KINDS = setOf("educations", "businesses", "properties")

private val SELF_FIELDS = mapOf("educations" to listOf("level", "major", "city", "year"),
    "businesses" to listOf("nama_usaha", "bidang_usaha", "skala_usaha", "alamat_usaha", "omset_per_bulan"),
    "properties" to listOf("jenis_properti", "status_hak", "luas_tanah_m2", "luas_bangunan_m2", "lokasi", "value_est"))

fun selfItemJson(kind: String, i: Rec): Rec = i.pick("id", *SELF_FIELDS[kind]!!.toTypedArray())

fun Call.selfData(): Any? {
    val u = me(); val r = linkedResident()
    return rec("phone" to u["phone"], "pendidikan_terakhir" to r["pendidikan"], "pekerjaan_utama" to r["pekerjaan"],
        *SELF_KINDS.map { k -> k to u.recs(k).map { selfItemJson(k, it) } }.toTypedArray(),
        "logs" to u.recs("logs").reversed())
}

/** Contact and profile changes are approved at once by the stand-in and logged as such. */
private fun Call.applyChange(field: String, value: String) {
    val u = me(); val r = linkedResident()
    val (target, key) = when (field) {
        "telepon", "phone" -> u to "phone"
        "pendidikan_terakhir", "pendidikan" -> r to "pendidikan"
        "pekerjaan_utama", "pekerjaan" -> r to "pekerjaan"
        else -> fail(422, "Isian $field tidak dapat diubah.")
    }
    if (key == "phone" && !value.matches(Regex("\\+?[0-9]{9,15}"))) fail(422, "Nomor HP tidak valid.")
    val old = target[key]
    if (old == value) return
    target[key] = value
    if (key == "phone") { u["phone_verified"] = false; r["telepon"] = value }
    val name = if (key == "phone") "telepon" else "${key}_${if (key == "pendidikan") "terakhir" else "utama"}"
    u.recs("logs").add(rec("id" to u.recs("logs").size + 1L, "type" to name, "status" to "approved", "old_val" to rec(name to old),
        "new_val" to rec(name to value), "reviewer_name" to "Admin Desa", "created_at" to db.now(), "resolved_at" to db.now()))
}

fun Call.updateContact(): Any? {
    linkedResident()
    listOf("telepon", "pendidikan_terakhir", "pekerjaan_utama").forEach { k -> str(k)?.let { applyChange(k, it) } }
    return selfData()
}

fun Call.addSelfItem(): Any? {
    val kind = params[0].takeIf { it in SELF_KINDS } ?: fail(404, "Halaman tidak ditemukan.")
    val u = me(); linkedResident()
    fun money(k: String) = str(k)?.filter { it.isDigit() }?.toLongOrNull()
    val item = when (kind) {
        "educations" -> {
            val year = (str("year") ?: str("tahun"))?.let { y -> y.toIntOrNull()?.takeIf { it in 1900..today().year + 6 } ?: fail(422, "Tahun lulus tidak valid.") }
            rec("level" to (str("level") ?: str("tingkat") ?: fail(422, "Jenjang pendidikan wajib diisi.")),
                "major" to (str("major") ?: listOfNotNull(str("institusi"), str("gelar")).joinToString(" · ").ifEmpty { null }),
                "city" to str("city"), "year" to year)
        }
        "businesses" -> rec("nama_usaha" to (str("nama_usaha") ?: str("name") ?: fail(422, "Nama usaha wajib diisi.")),
            "bidang_usaha" to (str("bidang_usaha") ?: str("sector") ?: fail(422, "Bidang usaha wajib diisi.")),
            "skala_usaha" to (str("skala_usaha") ?: str("scale") ?: "Mikro"), "alamat_usaha" to (str("alamat_usaha") ?: str("address")),
            "omset_per_bulan" to (money("omset_per_bulan") ?: money("monthly_revenue"))?.toString())
        else -> rec("jenis_properti" to (str("jenis_properti") ?: str("type") ?: fail(422, "Jenis properti wajib diisi.")),
            "status_hak" to (str("status_hak") ?: str("ownership") ?: fail(422, "Status hak wajib diisi.")),
            "luas_tanah_m2" to (num("luas_tanah_m2") ?: num("area_m2")), "luas_bangunan_m2" to num("luas_bangunan_m2"),
            "lokasi" to (str("lokasi") ?: str("address")), "value_est" to (money("value_est") ?: 0L))
    }
    item["id"] = (u.recs(kind).maxOfOrNull { it.longOf("id") ?: 0 } ?: 0) + 1
    u.recs(kind).add(item)
    return selfItemJson(kind, item)
}

fun Call.deleteSelfItem(): Any? {
    val kind = params[0].takeIf { it in SELF_KINDS } ?: fail(404, "Halaman tidak ditemukan.")
    if (!me().recs(kind).removeIf { it.longOf("id") == id(1) }) fail(404, "Data tidak ditemukan.")
    return rec("ok" to true)
}

// --- posyandu, family view ---

val CATEGORY_LABELS = mapOf("balita" to "Balita", "ibu_hamil" to "Ibu hamil", "ibu_menyusui" to "Ibu menyusui",
    "remaja" to "Remaja", "lansia" to "Lansia")

fun Call.posyanduFamily(): Any? {
    val r = residentOf(me()) ?: return rec("eligible" to false, "scope" to "Akun belum tertaut data penduduk.",
        "warning" to "Tautkan data penduduk untuk melihat data posyandu keluarga.")
    val family = db.table("residents").filter { it["no_kk"] == r["no_kk"] }
    val parts = db.table("posyandu_participants").filter { p -> family.any { it.longOf("id") == p.longOf("resident_id") } }
    val kids = family.filter { ageMonths(it.stringOf("tanggal_lahir")) < 60 }
    fun partOf(k: Rec) = parts.find { it.longOf("resident_id") == k.longOf("id") }
    return rec("eligible" to (kids.isNotEmpty() || parts.isNotEmpty()), "scope" to "Keluarga KK ${r["no_kk"]}",
        "warning" to "Data posyandu hanya untuk anggota keluarga Anda. Jangan bagikan ke orang lain.",
        "participants" to parts.map { p ->
            val res = db.find("residents", p.longOf("resident_id"), "Penduduk")
            rec("id" to p["id"], "resident_name" to res["nama_lengkap"], "category" to p["category"],
                "category_label" to CATEGORY_LABELS[p.stringOf("category")], "post_name" to db.find("posyandu_posts", p.longOf("post_id"), "Pos")["name"],
                "active" to p["active"], "registered_at" to p["registered_at"],
                "visits" to visitsOf(p).map { v -> rec("date" to v["visit_date"], "age_months" to ageMonths(res.stringOf("tanggal_lahir"), LocalDate.parse(v.stringOf("visit_date"))),
                    "measurements" to v["measurements"], "services" to v["services"]) })
        },
        "unregistered_children" to kids.filter { partOf(it) == null }.map { rec("name" to it["nama_lengkap"], "age_months" to ageMonths(it.stringOf("tanggal_lahir"))) },
        "children" to kids.map { k -> rec("name" to k["nama_lengkap"], "family_number" to k["no_kk"], "address" to k["alamat"],
            "status" to (partOf(k)?.let { "Terdaftar di ${db.find("posyandu_posts", it.longOf("post_id"), "Pos")["name"]}" } ?: "Belum terdaftar")) })
}

fun Call.visitsOf(p: Rec) = db.table("posyandu_visits").filter { it.longOf("participant_id") == p.longOf("id") && it["corrected_by"] == null }
    .sortedBy { it.stringOf("visit_date") }

/*
 * Wraps each backend action in a suspend function: it builds a request body, calls Api, and
 * decodes the returned JsonElement with JsonCfg.json into a model type. Every network call runs
 * through io on Dispatchers.IO. Login state is shared through TokenStore. login, registerBasic and
 * googleAuth store the token and user name, logout clears them, and home and market decide whether
 * to authenticate by checking for a stored token. Responses that may come as a bare array or
 * wrapped in an object are unwrapped by key before decoding, either inline or through extractList.
 * Request bodies are built in three ways: encoding a Map<String, String> (all values become JSON
 * strings), payloadOf (typed primitives, nulls dropped), or buildJsonObject directly.
 */
package id.alberix.desa.data

import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.decodeFromJsonElement

object Repo {
    /**
     * Moves the blocking block onto the IO dispatcher and returns its result. The block is a plain
     * lambda, not a suspend one, so everything inside runs synchronously on an IO thread. Callers
     * that pass io<Unit> let Kotlin coerce the lambda's last value, such as the JsonElement from
     * Api, to Unit, which discards the server reply.
     */
    private suspend fun <T> io(block: () -> T): T =
        withContext(Dispatchers.IO) { block() }

    suspend fun login(email: String, password: String): LoginResponse = io {
        // A Map<String, String> encodes to a flat JSON object of strings, e.g.
        // {"email":"…","password":"…"}.
        val body = JsonCfg.json.encodeToString(
            mapOf("email" to email, "password" to password)
        )
        val r = Api.postJson("/login", body, auth = false)
        // TokenStore is written only after decoding succeeds, so a failed or malformed reply
        // leaves any earlier session untouched. The same pattern is repeated in registerBasic and
        // googleAuth.
        JsonCfg.json.decodeFromJsonElement<LoginResponse>(r).also {
            TokenStore.token = it.token
            TokenStore.userName = it.user.name
        }
    }

    suspend fun logout() = io {
        // Kegagalan server diabaikan; token lokal tetap dihapus.
        try {
            Api.postJson("/logout", "{}")
        } catch (e: Exception) {
        }
        // This runs after the request, so the logout call is made while the token is still stored.
        TokenStore.clear()
    }

    suspend fun me(): UserSummary = io {
        JsonCfg.json.decodeFromJsonElement<MeResponse>(Api.get("/me")).user
    }

    suspend fun home(): HomeData = io {
        // Anonymous users can load home; the request is sent with auth only when a token exists.
        val authed = TokenStore.token != null
        JsonCfg.json.decodeFromJsonElement(Api.get("/home", auth = authed))
    }

    suspend fun newsList(): List<NewsItem> = io {
        val r = Api.get("/news", auth = false)
        // Accepts either {"items":[…]} or a bare array. An object without "items" is passed to the
        // list decoder unchanged, and that decoder rejects it.
        val arr = (r as? JsonObject)?.get("items") ?: r
        JsonCfg.json.decodeFromJsonElement(arr)
    }

    suspend fun newsDetail(slug: String): NewsItem = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/news/$slug", auth = false))
    }

    suspend fun letters(): List<LetterItem> = io {
        val r = Api.get("/letters")
        val arr = (r as? JsonObject)?.get("items") ?: r
        JsonCfg.json.decodeFromJsonElement(arr)
    }

    suspend fun domicile(): List<DomicileItem> = io {
        val r = Api.get("/domicile")
        val arr = (r as? JsonObject)?.get("items") ?: r
        JsonCfg.json.decodeFromJsonElement(arr)
    }

    suspend fun market(q: String = ""): MarketData = io {
        // A blank or whitespace-only q drops the query entirely. Otherwise it is form-encoded,
        // e.g. "beras merah" becomes "/market?q=beras+merah".
        val path = if (q.isBlank()) "/market" else "/market?q=${URLEncoder.encode(q, "UTF-8")}"
        JsonCfg.json.decodeFromJsonElement(Api.get(path, auth = TokenStore.token != null))
    }

    suspend fun location(id: Long): LocationDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/market/locations/$id"))
    }

    suspend fun cart(): CartData = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/cart"))
    }

    suspend fun cartAdd(productId: Long, quantity: Double) = io<Unit> {
        // Both numbers are sent as JSON strings, e.g. productId 5 and quantity 1.5 give
        // {"product_id":"5","quantity":"1.5"}; a quantity of 2.0 is sent as "2.0".
        val body = JsonCfg.json.encodeToString(
            mapOf("product_id" to productId.toString(), "quantity" to quantity.toString())
        )
        Api.postJson("/cart/items", body)
    }

    suspend fun cartUpdate(itemId: Long, quantity: Double) = io<Unit> {
        // The item id goes in the path and only the quantity goes in the body, also as a string.
        val body = JsonCfg.json.encodeToString(mapOf("quantity" to quantity.toString()))
        Api.putJson("/cart/items/$itemId", body)
    }

    suspend fun cartRemove(itemId: Long) = io<Unit> { Api.delete("/cart/items/$itemId") }

    /** Daftar pesanan diambil dari {orders:[OrderSummary]} bila ada. */
    suspend fun checkout(
        deliveryMethod: String,
        address: String,
        paymentChoice: String,
        note: String
    ): List<OrderSummary> = io {
        // All four fields are always sent as strings, including empty ones.
        val body = JsonCfg.json.encodeToString(
            mapOf(
                "delivery_method" to deliveryMethod,
                "delivery_address" to address,
                "payment_choice" to paymentChoice,
                "note" to note
            )
        )
        val r = Api.postJson("/checkout", body)
        val arr = (r as? JsonObject)?.get("orders") ?: r
        JsonCfg.json.decodeFromJsonElement(arr)
    }

    suspend fun orders(): OrdersData = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/orders"))
    }

    suspend fun order(id: Long): OrderDetail = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/orders/$id"))
    }

    suspend fun transition(orderId: Long, status: String, reason: String = "") = io<Unit> {
        val body = JsonCfg.json.encodeToString(mapOf("status" to status, "reason" to reason))
        Api.postJson("/orders/$orderId/transition", body)
    }

    suspend fun paymentDeclare(orderId: Long, amount: Long, note: String, proof: File?) = io<Unit> {
        // Without a proof file, fileField is null, so only the two text fields are sent.
        Api.postMultipart(
            "/orders/$orderId/payment-declare",
            mapOf("amount_rupiah" to amount.toString(), "note" to note),
            fileField = if (proof != null) "proof" else null,
            file = proof
        )
    }

    suspend fun paymentConfirm(orderId: Long, declarationId: Long, decision: String, note: String) = io<Unit> {
        val body = JsonCfg.json.encodeToString(
            mapOf(
                "declaration_id" to declarationId.toString(),
                "decision" to decision,
                "note" to note
            )
        )
        Api.postJson("/orders/$orderId/payment-confirm", body)
    }

    suspend fun paymentRecord(orderId: Long, amount: Long, method: String, note: String) = io<Unit> {
        val body = JsonCfg.json.encodeToString(
            mapOf(
                "amount_rupiah" to amount.toString(),
                "method" to method,
                "note" to note
            )
        )
        Api.postJson("/orders/$orderId/payment-record", body)
    }

    // --- Kurir ---

    suspend fun courier(): CourierData = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/courier"))
    }

    suspend fun courierRegister(vehicleType: String, plate: String, dusun: List<String>) = io<Unit> {
        val json = JsonCfg.json
        // The JSON is assembled by hand because the values mix strings and a list, which a single
        // typed map cannot hold. Each value passes through encodeToString, so strings come out
        // quoted and escaped, and dusun ["A","B"] becomes the array ["A","B"].
        val body = "{"  +
            "\"vehicle_type\":${json.encodeToString(vehicleType)}," +
            "\"vehicle_plate\":${json.encodeToString(plate)}," +
            "\"service_dusun\":${json.encodeToString(dusun)}}"
        Api.postJson("/courier/register", body)
    }

    suspend fun courierClaim(orderId: Long) = io<Unit> {
        Api.postJson("/orders/$orderId/courier-claim", "{}")
    }

    suspend fun courierRespond(orderId: Long, decision: String) = io<Unit> {
        val body = JsonCfg.json.encodeToString(mapOf("decision" to decision))
        Api.postJson("/orders/$orderId/courier-respond", body)
    }

    suspend fun courierRelease(orderId: Long) = io<Unit> {
        Api.postJson("/orders/$orderId/courier-release", "{}")
    }

    suspend fun courierPickup(orderId: Long) = io<Unit> {
        Api.postJson("/orders/$orderId/courier-pickup", "{}")
    }

    suspend fun courierDeliver(orderId: Long, code: String, cash: Long?, note: String, proof: File?) = io<Unit> {
        // note is always sent. delivery_code is added only when non-blank. cash is added whenever
        // it is non-null, so 0 is still sent as "0".
        val fields = mutableMapOf("note" to note)
        if (code.isNotBlank()) fields["delivery_code"] = code
        if (cash != null) fields["cash_collected_rupiah"] = cash.toString()
        // As in paymentDeclare, the file part is included only when proof is present.
        Api.postMultipart(
            "/orders/$orderId/courier-deliver",
            fields,
            fileField = if (proof != null) "proof" else null,
            file = proof
        )
    }

    suspend fun settlementMark(id: Long) = io<Unit> { Api.postJson("/settlements/$id/mark-settled", "{}") }
    suspend fun settlementConfirm(id: Long) = io<Unit> { Api.postJson("/settlements/$id/confirm", "{}") }

    // --- Notifications ---
    suspend fun notifications(since: String): NotifData = io {
        // since is URL-encoded so characters such as ':' or '+' survive the query string.
        val q = URLEncoder.encode(since, "UTF-8")
        JsonCfg.json.decodeFromJsonElement(Api.get("/notifications?since=$q"))
    }

    // --- Surat baru ---
    suspend fun letterTypes(): List<LetterTypeDto> = io {
        val r = Api.get("/letter-types")
        val arr = (r as? JsonObject)?.get("items") ?: r
        JsonCfg.json.decodeFromJsonElement(arr)
    }

    suspend fun createLetter(jenisSurat: String, keperluan: String, keteranganTambahan: String?): LetterItem = io {
        // keterangan_tambahan is left out entirely when null or blank, not sent as an empty
        // string.
        val map = buildMap<String, String> {
            put("jenis_surat", jenisSurat); put("keperluan", keperluan)
            if (!keteranganTambahan.isNullOrBlank()) put("keterangan_tambahan", keteranganTambahan)
        }
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/letters", JsonCfg.json.encodeToString(map)))
    }

    // --- Domisili baru ---
    suspend fun domicileUnits(): List<RtUnitDto> = io {
        val r = Api.get("/domicile-units")
        val arr = (r as? JsonObject)?.get("items") ?: r
        JsonCfg.json.decodeFromJsonElement(arr)
    }

    suspend fun createDomicile(
        targetRtId: Long,
        alamatBaru: String,
        tanggalEfektif: String,
        alasan: String,
        bukti: String?
    ): DomicileItem = io {
        // target_rt_id is stringified. evidence is omitted when null or blank.
        val map = buildMap<String, String> {
            put("target_rt_id", targetRtId.toString()); put("new_alamat", alamatBaru)
            put("effective_date", tanggalEfektif); put("reason", alasan)
            if (!bukti.isNullOrBlank()) put("evidence", bukti)
        }
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/domicile", JsonCfg.json.encodeToString(map)))
    }

    // --- Posyandu ---
    suspend fun posyanduFamily(): PosyanduFamilyData = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/posyandu-family"))
    }

    // --- Verifikasi WhatsApp ---
    suspend fun waVerification(): WaVerificationDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/verification/whatsapp"))
    }

    suspend fun waVerificationRefresh(): WaVerificationDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/verification/whatsapp/refresh", "{}"))
    }

    suspend fun waRequestOtp(): WaChallengeDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/verification/whatsapp/request", "{}"))
    }

    suspend fun waChallengeStatus(challengeId: String): WaChallengeStatusDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/verification/whatsapp/status/$challengeId"))
    }

    suspend fun waConfirmOtp(code: String, challengeId: String?): WaVerificationDto = io {
        // challenge_id is optional; only the code is required.
        val map = buildMap<String, String> {
            put("code", code)
            if (!challengeId.isNullOrBlank()) put("challenge_id", challengeId)
        }
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/verification/whatsapp/confirm", JsonCfg.json.encodeToString(map)))
    }

    // --- Auth ---

    /** Ambil konfigurasi login + URL backend kanonik, lalu terapkan URL tersebut. */
    suspend fun authConfig(): AuthConfigDto {
        // Only the network fetch runs inside io. applyCanonical then runs in the caller's context,
        // and it is skipped if the fetch or decode throws. The decoded config is returned either
        // way after the URL is applied.
        val cfg = io { JsonCfg.json.decodeFromJsonElement<AuthConfigDto>(Api.get("/auth/config", auth = false)) }
        ServerConfig.applyCanonical(cfg.baseUrl)
        return cfg
    }

    /** Daftar cepat, lalu simpan token sesi. */
    suspend fun registerBasic(name: String, phone: String, password: String, confirmation: String): LoginResponse = io {
        val body = JsonCfg.json.encodeToString(
            mapOf("name" to name, "phone" to phone, "password" to password,
                "password_confirmation" to confirmation)
        )
        // Stores the session just as login does; the request is made with auth = false because no
        // token exists yet.
        JsonCfg.json.decodeFromJsonElement<LoginResponse>(Api.postJson("/register/basic", body, auth = false)).also {
            TokenStore.token = it.token; TokenStore.userName = it.user.name
        }
    }

    /** Login Google: tukar id_token → token sesi. */
    suspend fun googleAuth(idToken: String): LoginResponse = io {
        val body = JsonCfg.json.encodeToString(mapOf("id_token" to idToken))
        // The id_token is exchanged without auth, and the resulting session replaces whatever
        // TokenStore held.
        JsonCfg.json.decodeFromJsonElement<LoginResponse>(Api.postJson("/auth/google", body, auth = false)).also {
            TokenStore.token = it.token; TokenStore.userName = it.user.name
        }
    }

    // --- Profil Identitas Mandiri ---

    suspend fun identityStatus(): IdentityStatusDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/identity"))
    }

    suspend fun identityCheck(nik: String, noKk: String, name: String): IdentityCheckDto = io {
        val body = JsonCfg.json.encodeToString(mapOf("nik" to nik, "no_kk" to noKk, "name" to name))
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/identity/check", body))
    }

    suspend fun identityData(fields: Map<String, String>): JsonElement = io {
        // Every value in fields becomes a JSON string. The raw JsonElement reply is returned
        // undecoded for the caller to read.
        Api.postJson("/identity/data", JsonCfg.json.encodeToString(fields))
    }

    suspend fun identityDocuments(file: File, source: String): JsonElement = io {
        // Unlike the proof uploads, the file is mandatory here and always sent under
        // identity_document.
        Api.postMultipart("/identity/documents", mapOf("document_source" to source),
            fileField = "identity_document", file = file)
    }

    /** Ambil tantangan verifikasi wajah. */
    suspend fun faceChallenge(): FaceChallengeDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/identity/face/challenge"))
    }

    suspend fun identityFace(video: File, challengeId: String): JsonElement = io {
        // face_consent is always sent as "1". The mime string is passed explicitly for the video
        // part.
        Api.postMultipart("/identity/face",
            mapOf("face_challenge_id" to challengeId, "face_consent" to "1"),
            fileField = "face_video", file = video, mime = "video/*")
    }

    /** Ajukan identitas untuk ditinjau pengurus desa. */
    suspend fun kycSubmit(): JsonElement = io { Api.postJson("/identity/submit", "{}") }

    // --- Self-service warga ---

    suspend fun myProfile(): MyProfileDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/my/profile"))
    }

    suspend fun myFamily(): MyFamilyDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/my/family"))
    }

    suspend fun selfData(): SelfDataDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/my/self-data"))
    }

    suspend fun updateContact(phone: String, pendidikan: String, pekerjaan: String): JsonElement = io {
        // All three keys are always sent, even when empty, so blank input overwrites rather than
        // being skipped.
        Api.putJson("/my/self-data/contact", buildJsonObject {
            put("telepon", JsonPrimitive(phone))
            put("pendidikan_terakhir", JsonPrimitive(pendidikan))
            put("pekerjaan_utama", JsonPrimitive(pekerjaan))
        }.toString())
    }

    suspend fun addEducation(fields: Map<String, String>): EducationDto = io {
        // Each map entry becomes a JSON string field, and an empty map sends "{}". addBusiness and
        // addProperty build their bodies the same way.
        val b = buildJsonObject {
            fields.forEach { (k, v) -> put(k, JsonPrimitive(v)) }
        }
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/my/self-data/educations", b.toString()))
    }
    suspend fun deleteEducation(id: Long): JsonElement = io {
        Api.delete("/my/self-data/educations/$id")
    }

    suspend fun addBusiness(fields: Map<String, String>): BusinessSelfDto = io {
        val b = buildJsonObject {
            fields.forEach { (k, v) -> put(k, JsonPrimitive(v)) }
        }
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/my/self-data/businesses", b.toString()))
    }
    suspend fun deleteBusiness(id: Long): JsonElement = io {
        Api.delete("/my/self-data/businesses/$id")
    }

    suspend fun addProperty(fields: Map<String, String>): PropertyDto = io {
        val b = buildJsonObject {
            fields.forEach { (k, v) -> put(k, JsonPrimitive(v)) }
        }
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/my/self-data/properties", b.toString()))
    }
    suspend fun deleteProperty(id: Long): JsonElement = io {
        Api.delete("/my/self-data/properties/$id")
    }

    // --- Pejabat: antrean & approval surat ---

    /** Bangun payload JSON dari pasangan kunci-nilai; nilai null dilewati. */
    private fun payloadOf(vararg pairs: Pair<String, Any?>): String {
        // Unlike the Map<String, String> encoders above, numbers and booleans keep their JSON
        // types. For example, payloadOf("a" to 1L, "b" to null, "c" to true) gives
        // {"a":1,"c":true}. Any other type, such as Float, falls back to its toString as a string.
        // A repeated key keeps the later value.
        val b = buildJsonObject {
            pairs.forEach { (k, v) ->
                when (v) {
                    null -> {}
                    is String -> put(k, JsonPrimitive(v))
                    is Boolean -> put(k, JsonPrimitive(v))
                    is Long -> put(k, JsonPrimitive(v))
                    is Int -> put(k, JsonPrimitive(v))
                    is Double -> put(k, JsonPrimitive(v))
                    else -> put(k, JsonPrimitive(v.toString()))
                }
            }
        }
        return b.toString()
    }

    /** Ekstrak daftar dari bentuk root bervariasi ({x:[..]} / {items:[..]} / array). */
    private fun <T> extractList(
        el: JsonElement,
        decode: (JsonElement) -> T,
        vararg keys: String
    ): List<T> {
        // Resolution order: an array root is used as is. For an object, the first listed key
        // holding an array wins, then the first array-valued field in the object's own order.
        // Otherwise, and for primitive or null roots, the result is an empty list. For example,
        // {"meta":{},"data":[…]} with keys "letters","items" falls through to "data".
        val arr = when (el) {
            is JsonArray -> el
            is JsonObject -> keys.firstNotNullOfOrNull { (el[it] as? JsonArray) }
                ?: el.values.firstOrNull { it is JsonArray } as? JsonArray
                ?: return emptyList()
            else -> return emptyList()
        }
        // Elements are decoded one by one, so a single bad element throws and fails the whole
        // call.
        return arr.map { decode(it) }
    }

    suspend fun officialLetters(): List<LetterQueueItem> = io {
        extractList(Api.get("/official/letters"), { JsonCfg.json.decodeFromJsonElement<LetterQueueItem>(it) }, "letters", "items")
    }

    suspend fun letterDetail(id: Long): LetterDetailDto = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/official/letters/$id"))
    }

    suspend fun letterApproval(
        id: Long,
        action: String,
        note: String?,
        wetConfirmed: Boolean
    ): LetterDetailDto = io {
        // A null or blank note is omitted. wet_signed_confirmed is included only for action
        // "approve_kades"; for any other action it becomes null and is dropped.
        val body = payloadOf(
            "action" to action,
            "rejection_note" to note?.takeIf { it.isNotBlank() },
            "wet_signed_confirmed" to if (action == "approve_kades") wetConfirmed else null
        )
        JsonCfg.json.decodeFromJsonElement(Api.postJson("/official/letters/$id/approval", body))
    }

    suspend fun letterSigner(
        id: Long,
        userId: Long,
        capacity: String,
        reference: String?
    ): LetterDetailDto = io {
        // signer_user_id is sent as a JSON number. An empty reference is omitted, not sent as "".
        val body = payloadOf(
            "signer_user_id" to userId,
            "signer_capacity" to capacity,
            "signer_authority_reference" to reference?.takeIf { it.isNotBlank() }
        )
        JsonCfg.json.decodeFromJsonElement(Api.putJson("/official/letters/$id/signer", body))
    }

    /** Unduh PDF surat sebagai byte. */
    suspend fun letterPdf(id: Long): ByteArray = io { Api.getBytes("/official/letters/$id/pdf") }

    // --- Pejabat: antrean permintaan surat digital ---

    suspend fun letterRequests(): List<LetterRequestItem> = io {
        extractList(Api.get("/official/letter-requests"), { JsonCfg.json.decodeFromJsonElement<LetterRequestItem>(it) }, "requests", "items")
    }

    suspend fun letterDivisions(): List<LetterDivisionDto> = io {
        extractList(Api.get("/official/letter-divisions"), { JsonCfg.json.decodeFromJsonElement<LetterDivisionDto>(it) }, "divisions", "items")
    }

    suspend fun prepareLetter(
        requestId: Long,
        divisionId: Long,
        subject: String,
        bodyText: String,
        signatureType: String
    ): LetterDetailDto = io {
        // requestId travels in the path, and divisionId goes in the body as a JSON number.
        val body = payloadOf(
            "letter_division_id" to divisionId,
            "subject" to subject,
            "body_text" to bodyText,
            "signature_type" to signatureType
        )
        JsonCfg.json.decodeFromJsonElement(
            Api.postJson("/official/letter-requests/$requestId/prepare", body)
        )
    }

    // --- Meja kerja Pejabat: bidang operasional non-surat ---

    suspend fun domicileQueue(): List<DomicileQueueItem> = io {
        // Keys are tried in this order; if none holds an array, any array field in the object is
        // used.
        extractList(
            Api.get("/official/domicile"),
            { JsonCfg.json.decodeFromJsonElement<DomicileQueueItem>(it) },
            "items", "domicile", "requests"
        )
    }

    suspend fun domicileReview(id: Long, decision: String, note: String): JsonElement = io {
        Api.postJson("/official/domicile/$id/review", payloadOf("decision" to decision, "note" to note))
    }

    suspend fun identityReviews(): List<IdentityReviewItem> = io {
        extractList(Api.get("/official/identity-reviews"), { JsonCfg.json.decodeFromJsonElement<IdentityReviewItem>(it) }, "items", "reviews")
    }

    suspend fun identityReviewDetail(kind: String, id: Long): IdentityReviewDetail = io {
        JsonCfg.json.decodeFromJsonElement(Api.get("/official/identity-reviews/$kind/$id"))
    }

    /** Gambar bukti identitas dalam bentuk biner. */
    suspend fun identityImage(kind: String, id: Long, which: String): ByteArray =
        io { Api.getBytes("/official/identity-reviews/$kind/$id/image/$which") }

    suspend fun identityVideo(kind: String, id: Long): ByteArray =
        io { Api.getBytes("/official/identity-reviews/$kind/$id/video") }

    suspend fun identityDecision(
        kind: String,
        id: Long,
        role: String,
        decision: String,
        docs: Boolean,
        face: Boolean,
        note: String
    ): JsonElement = io {
        // docs and face are sent as JSON true/false. review_note is a non-null String, so it is
        // always sent, even when empty.
        val body = payloadOf(
            "reviewer_role" to role,
            "decision" to decision,
            "documents_checked" to docs,
            "face_checked" to face,
            "review_note" to note
        )
        Api.postJson("/official/identity-reviews/$kind/$id/decision", body)
    }

    suspend fun nonpermanentList(): List<NonpermanentItem> = io {
        extractList(Api.get("/official/nonpermanent"), { JsonCfg.json.decodeFromJsonElement<NonpermanentItem>(it) }, "items", "records")
    }

    suspend fun nonpermanentReview(id: Long, decision: String, note: String): JsonElement = io {
        Api.postJson("/official/nonpermanent/$id/review", payloadOf("decision" to decision, "note" to note))
    }

    suspend fun courierRecommendations(): List<CourierRecItem> = io {
        extractList(Api.get("/official/courier-recommendations"), { JsonCfg.json.decodeFromJsonElement<CourierRecItem>(it) }, "items", "couriers")
    }

    suspend fun courierRecommend(id: Long, support: Boolean, note: String): JsonElement = io {
        // support is sent as a JSON boolean, and the note is always included.
        Api.postJson("/official/couriers/$id/recommend", payloadOf("support" to support, "note" to note))
    }

    // --- Posyandu kader ---

    suspend fun cadrePosts(): List<CadrePostDto> = io {
        extractList(Api.get("/posyandu/posts"), { JsonCfg.json.decodeFromJsonElement<CadrePostDto>(it) }, "posts", "items")
    }

    suspend fun cadrePost(
        postId: Long,
        search: String? = null
    ): CadrePostDetailDto = io {
        // A null or blank search adds no query. Otherwise it becomes "?search=" plus the encoded
        // text, appended directly after the post id.
        val q = search?.takeIf { it.isNotBlank() }
            ?.let { "?search=" + URLEncoder.encode(it, "UTF-8") }.orEmpty()
        JsonCfg.json.decodeFromJsonElement(Api.get("/posyandu/posts/$postId$q"))
    }

    suspend fun cadreRegisterParticipant(
        postId: Long,
        nik: String,
        category: String
    ): JsonElement = io {
        Api.postJson(
            "/posyandu/posts/$postId/participants",
            payloadOf("nik" to nik, "category" to category)
        )
    }

    suspend fun cadreParticipant(
        postId: Long,
        participantId: Long
    ): CadreParticipantDetailDto = io {
        JsonCfg.json.decodeFromJsonElement(
            Api.get("/posyandu/posts/$postId/participants/$participantId")
        )
    }

    suspend fun cadreRecordVisit(
        postId: Long,
        participantId: Long,
        fields: Map<String, String?>
    ): JsonElement = io {
        val b = buildJsonObject {
            // Entries whose value is null or blank are dropped, so {"weight":"8.2","note":""}
            // sends only {"weight":"8.2"}.
            fields.forEach { (k, v) ->
                if (!v.isNullOrBlank()) put(k, JsonPrimitive(v))
            }
        }
        Api.postJson(
            "/posyandu/posts/$postId/participants/$participantId/visits",
            b.toString()
        )
    }

    suspend fun cadreStatistics(month: String): JsonElement = io {
        // The statistics reply is returned as a raw JsonElement, leaving its shape to the caller.
        Api.get("/posyandu/statistics?month=$month")
    }
}

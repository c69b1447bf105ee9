// STAND-IN of the village server (not the real one): a small in-memory HTTP server on 127.0.0.1 that
// serves every path the app's data/Repo.kt calls, under /api. State comes from seed.json plus requests.
// It also stands in for two outside services: Google sign-in (it reads the e-mail from an unsigned id
// token) and WhatsApp delivery (it prints the OTP it would send). Standalone:
// mvn -q compile exec:java -Dport=8080
package villageserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/** One request as the handlers see it: parsed body fields, uploaded files, caller and path params. */
class Call(
    val srv: VillageServer, val query: Map<String, String>, val body: Map<String, Any?>,
    val files: Map<String, ByteArray>, val user: Rec?, val token: String?, val params: List<String>,
) {
    val db get() = srv.db
    fun me(): Rec = user ?: fail(401, "Sesi berakhir. Silakan masuk kembali.")
    fun str(k: String): String? = body[k]?.toString()?.trim()?.takeIf { it.isNotEmpty() && it != "null" }
    fun need(k: String, msg: String): String = str(k) ?: fail(422, msg)
    fun num(k: String): Double? = str(k)?.let { it.toDoubleOrNull() ?: fail(422, "Isian $k harus berupa angka.") }
    fun long(k: String): Long? = num(k)?.toLong()
    fun bool(k: String): Boolean = body[k].let { it == true || it?.toString()?.lowercase() in setOf("1", "true", "yes", "on", "ya") }
    fun id(i: Int = 0): Long = params[i].toLongOrNull() ?: fail(404, "Data tidak ditemukan.")
}

/** Raw bytes answer (getBytes endpoints). */
class Bytes(val data: ByteArray, val type: String)

class Route(val method: String, val regex: Regex, val auth: Boolean, val h: Call.() -> Any?)

private fun route(method: String, path: String, auth: Boolean = true, h: Call.() -> Any?) =
    Route(method, Regex(path.replace(Regex("\\{\\w+}"), "([^/]+)")), auth, h)

/** The one route table: method, path under /api, whether a session is required, handler. */
private val ROUTES = listOf(
    route("POST", "/login", false) { login() },
    route("POST", "/logout", false) { logout() },
    route("POST", "/register/basic", false) { registerBasic() },
    route("POST", "/auth/google", false) { googleAuth() },
    route("GET", "/auth/config", false) { authConfig() },
    route("GET", "/me") { rec("user" to userJson(me())) },
    route("GET", "/home", false) { home() },
    route("GET", "/news", false) { rec("items" to db.table("news")) },
    route("GET", "/news/{slug}", false) { db.table("news").find { it["slug"] == params[0] } ?: fail(404, "Berita tidak ditemukan.") },
    route("GET", "/letters") { myLetters() },
    route("POST", "/letters") { createLetter() },
    route("GET", "/letter-types") { rec("items" to db.table("letter_types")) },
    route("GET", "/domicile") { myDomicile() },
    route("POST", "/domicile") { createDomicile() },
    route("GET", "/domicile-units") { rec("items" to db.table("units").map { unitJson(it) }) },
    route("GET", "/posyandu-family") { posyanduFamily() },
    route("GET", "/notifications") { notifications() },
    route("GET", "/verification/whatsapp") { waInfo() },
    route("POST", "/verification/whatsapp/refresh") { waInfo() },
    route("POST", "/verification/whatsapp/request") { waRequest() },
    route("GET", "/verification/whatsapp/status/{id}") { waStatus() },
    route("POST", "/verification/whatsapp/confirm") { waConfirm() },
    route("GET", "/identity") { identityStatus() },
    route("POST", "/identity/check") { identityCheck() },
    route("POST", "/identity/data") { identityData() },
    route("POST", "/identity/documents") { identityDocuments() },
    route("GET", "/identity/face/challenge") { faceChallenge() },
    route("POST", "/identity/face") { identityFace() },
    route("POST", "/identity/submit") { identitySubmit() },
    route("GET", "/my/profile") { myProfile() },
    route("GET", "/my/family") { myFamily() },
    route("GET", "/my/self-data") { selfData() },
    route("PUT", "/my/self-data/contact") { updateContact() },
    route("POST", "/my/self-data/{kind}") { addSelfItem() },
    route("DELETE", "/my/self-data/{kind}/{id}") { deleteSelfItem() },
    route("GET", "/market", false) { market() },
    route("GET", "/market/locations/{id}", false) { locationJson(db.find("locations", id(), "Lokasi")) },
    route("GET", "/cart") { cart() },
    route("POST", "/cart/items") { cartAdd() },
    route("PUT", "/cart/items/{id}") { cartUpdate() },
    route("DELETE", "/cart/items/{id}") { cartRemove() },
    route("POST", "/checkout") { checkout() },
    route("GET", "/orders") { orders() },
    route("GET", "/orders/{id}") { orderDetail(order()) },
    route("POST", "/orders/{id}/transition") { transition() },
    route("POST", "/orders/{id}/payment-declare") { paymentDeclare() },
    route("POST", "/orders/{id}/payment-confirm") { paymentConfirm() },
    route("POST", "/orders/{id}/payment-record") { paymentRecord() },
    route("GET", "/courier") { courierHome() },
    route("POST", "/courier/register") { courierRegister() },
    route("POST", "/orders/{id}/courier-{action}") { courierAction(params[1]) },
    route("POST", "/settlements/{id}/mark-settled") { settlementMark() },
    route("POST", "/settlements/{id}/confirm") { settlementConfirm() },
    route("GET", "/official/letters") { officialLetters() },
    route("GET", "/official/letters/{id}") { letterDetail(officialLetter()) },
    route("POST", "/official/letters/{id}/approval") { letterApproval() },
    route("PUT", "/official/letters/{id}/signer") { letterSigner() },
    route("GET", "/official/letters/{id}/pdf") { Bytes(letterPdf(this, officialLetter()), "application/pdf") },
    route("GET", "/official/letter-requests") { letterRequests() },
    route("GET", "/official/letter-divisions") { official(); rec("divisions" to db.table("letter_divisions")) },
    route("POST", "/official/letter-requests/{id}/prepare") { prepareLetter() },
    route("GET", "/official/domicile") { domicileQueue() },
    route("POST", "/official/domicile/{id}/review") { domicileReview() },
    route("GET", "/official/identity-reviews") { identityReviews() },
    route("GET", "/official/identity-reviews/{kind}/{id}") { identityReviewDetail() },
    route("GET", "/official/identity-reviews/{kind}/{id}/image/{which}") { identityFile(params[2]) },
    route("GET", "/official/identity-reviews/{kind}/{id}/video") { identityFile("video") },
    route("POST", "/official/identity-reviews/{kind}/{id}/decision") { identityDecision() },
    route("GET", "/official/nonpermanent") { nonpermanentList() },
    route("POST", "/official/nonpermanent/{id}/review") { nonpermanentReview() },
    route("GET", "/official/courier-recommendations") { courierRecommendations() },
    route("POST", "/official/couriers/{id}/recommend") { courierRecommend() },
    route("GET", "/posyandu/posts") { cadrePosts() },
    route("GET", "/posyandu/posts/{id}") { cadrePost() },
    route("POST", "/posyandu/posts/{id}/participants") { cadreRegister() },
    route("GET", "/posyandu/posts/{id}/participants/{pid}") { cadreParticipant() },
    route("POST", "/posyandu/posts/{id}/participants/{pid}/visits") { cadreVisit() },
    route("GET", "/posyandu/statistics") { cadreStatistics() },
)

class VillageServer private constructor(port: Int, private val verbose: Boolean) {
    val db = Db(VillageServer::class.java.getResourceAsStream("/villageserver/seed.json")!!.use {
        Json.parseToJsonElement(it.readBytes().decodeToString()).toKt() as Rec
    })
    internal val tokens = mutableMapOf<String, Long>()
    internal val whatsApp = mutableMapOf<String, String>()
    /** Every request received, as "METHOD /api/path?query", for tests that check what the app sent. */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val baseUrl: String = "http://127.0.0.1:${http.address.port}"

    init {
        http.createContext("/") { handle(it) }
        http.executor = Executors.newFixedThreadPool(4)
        http.start()
    }

    fun stop() {
        http.stop(0)
        (http.executor as ExecutorService).shutdownNow()
    }

    /** WhatsApp stand-in: the last OTP "sent" to this phone number. */
    fun lastWhatsAppCode(phone: String): String? = synchronized(db) { whatsApp[phone] }

    internal fun sendWhatsApp(phone: String, code: String) {
        println("[whatsapp] to $phone: $code")
        whatsApp[phone] = code
    }

    internal fun issueToken(u: Rec): String = UUID.randomUUID().toString().also { tokens[it] = u.longOf("id")!! }

    private fun handle(ex: HttpExchange) {
        requests += "${ex.requestMethod} ${ex.requestURI}"
        var code = 200
        val (type, bytes) = try {
            synchronized(db) { dispatch(ex) }
        } catch (e: Http) {
            code = e.code; "application/json" to err(e.message)
        } catch (e: Exception) {
            e.printStackTrace(); code = 500; "application/json" to err("Kesalahan server: ${e.message}")
        }
        if (verbose) println("[villageserver] ${ex.requestMethod} ${ex.requestURI} -> $code")
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun err(msg: String?) = JsonObject(mapOf("message" to (msg ?: "Kesalahan").toJson())).toString().toByteArray()

    private fun dispatch(ex: HttpExchange): Pair<String, ByteArray> {
        val path = ex.requestURI.rawPath.removeSuffix("/")
        if (!path.startsWith("/api/")) fail(404, "Halaman tidak ditemukan.")
        val sub = path.removePrefix("/api")
        val matching = ROUTES.filter { it.regex.matches(sub) }
        if (matching.isEmpty()) fail(404, "Halaman tidak ditemukan.")
        val route = matching.find { it.method == ex.requestMethod } ?: fail(405, "Metode tidak didukung.")
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        val user = token?.let { tokens[it] }?.let { db.user(it) }
        if (route.auth && user == null) fail(401, "Silakan masuk terlebih dahulu.")
        val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            dec(it.substringBefore('=')) to dec(it.substringAfter('=', ""))
        }
        val raw = ex.requestBody.readBytes()
        val ctype = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val files = mutableMapOf<String, ByteArray>()
        val body: Map<String, Any?> = when {
            ctype.startsWith("multipart/") -> parseMultipart(raw, ctype, files)
            raw.isEmpty() -> emptyMap()
            else -> runCatching { Json.parseToJsonElement(raw.decodeToString()).toKt() as Map<String, Any?> }
                .getOrElse { fail(422, "Format data tidak valid.") }
        }
        val params = route.regex.matchEntire(sub)!!.groupValues.drop(1).map { dec(it) }
        val result = Call(this, query, body, files, user, token, params).(route.h)()
        if (result is Bytes) return result.type to result.data
        return "application/json" to JsonObject(mapOf("data" to result.toJson())).toString().toByteArray()
    }

    private fun dec(s: String) = URLDecoder.decode(s, "UTF-8")

    private fun parseMultipart(raw: ByteArray, ctype: String, files: MutableMap<String, ByteArray>): Map<String, Any?> {
        val boundary = ctype.substringAfter("boundary=").substringBefore(';').trim('"')
        val text = String(raw, Charsets.ISO_8859_1)
        val fields = linkedMapOf<String, Any?>()
        for (part in text.split("--$boundary").drop(1)) {
            if (part.startsWith("--")) break
            val headEnd = part.indexOf("\r\n\r\n").takeIf { it >= 0 } ?: continue
            val head = part.substring(0, headEnd)
            val content = part.substring(headEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val name = Regex("""(?<!file)name="([^"]*)"""").find(head)?.groupValues?.get(1) ?: continue
            if ("filename=" in head) files[name] = content else fields[name] = content.decodeToString()
        }
        return fields
    }

    companion object {
        fun start(port: Int = 0): VillageServer = VillageServer(port, false)
        internal fun standalone(port: Int) = VillageServer(port, true)
    }
}

fun main() {
    val s = VillageServer.standalone(System.getProperty("port")?.toIntOrNull() ?: 8080)
    println("Village server stand-in on ${s.baseUrl} (API at ${s.baseUrl}/api). Ctrl+C stops it.")
    Thread.currentThread().join()
}

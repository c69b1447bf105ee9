/*
 * Builds HTTP requests against the configured API base URL, sends them synchronously and unwraps
 * the JSON reply, plus two display formatters. Each JSON call goes through request, which adds a
 * bearer token from TokenStore when auth is true and a token exists, and then through execute,
 * which turns non-2xx replies into ApiException. Binary downloads skip execute and use a second
 * client with a longer read timeout. All calls block the calling thread until the reply arrives.
 */
package id.alberix.desa.data

import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromJsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** Klien HTTP untuk API desa. Blocking. */
object Api {

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * Content type shared by the postJson and putJson request bodies.
     */
    private val jsonMedia = "application/json; charset=utf-8".toMediaType()

    /** Klien dengan batas waktu baca lebih panjang untuk unduhan biner. */
    private val rawClient = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(180, TimeUnit.SECONDS)
        .build()

    /**
     * The path is appended to apiUrl as is, with no separator added.
     */
    private fun request(path: String, auth: Boolean = true): Request.Builder =
        Request.Builder()
            .url(ServerConfig.apiUrl + path)
            .header("Accept", "application/json")
            // Header User-Agent eksplisit: tanpa ini OkHttp mengirim "okhttp/x.y".
            .header("User-Agent", "VillageApp-Android/1.0")
            .apply { if (auth) TokenStore.token?.let { header("Authorization", "Bearer $it") } }

    /** Eksekusi request dan kembalikan `data` (atau root body). Lempar [ApiException] bila gagal. */
    private fun execute(req: Request): JsonElement {
        client.newCall(req).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) {
                // If the error body is not a JSON object or has no message, the fallback text
                // carrying the status code is used instead.
                val msg = runCatching {
                    JsonCfg.json.parseToJsonElement(body).jsonObject["message"]?.jsonPrimitive?.content
                }.getOrNull() ?: "Permintaan gagal (${resp.code})"
                throw ApiException(resp.code, msg)
            }
            val root = JsonCfg.json.parseToJsonElement(body)
            // A successful reply whose root is not a JSON object makes jsonObject throw, which is
            // not an ApiException.
            return root.jsonObject["data"] ?: root
        }
    }

    fun get(path: String, auth: Boolean = true): JsonElement =
        execute(request(path, auth).get().build())

    /** GET biner — mengembalikan byte mentah. Untuk file besar. */
    fun getBytes(path: String): ByteArray {
        rawClient.newCall(request(path).get().build()).execute().use { resp ->
            if (!resp.isSuccessful) throw ApiException(resp.code, "Unduhan gagal (${resp.code})")
            // bytes() loads the whole file into memory; a missing body on a 2xx reply is reported
            // with code 500.
            return resp.body?.bytes() ?: throw ApiException(500, "Respons kosong")
        }
    }

    fun postJson(path: String, payload: String, auth: Boolean = true): JsonElement =
        execute(
            request(path, auth)
                .post(payload.toRequestBody(jsonMedia))
                .build(),
        )

    fun putJson(path: String, payload: String, auth: Boolean = true): JsonElement =
        execute(request(path, auth).put(payload.toRequestBody(jsonMedia)).build())

    fun delete(path: String, auth: Boolean = true): JsonElement =
        execute(request(path, auth).delete().build())

    fun postMultipart(path: String, fields: Map<String, String>, fileField: String?,
                      file: File?, mime: String = "image/*"): JsonElement {
        val mb = MultipartBody.Builder().setType(MultipartBody.FORM)
        fields.forEach { (k, v) -> mb.addFormDataPart(k, v) }
        // The file part is added only when both the field name and the file are given.
        if (fileField != null && file != null) {
            mb.addFormDataPart(
                fileField, file.name,
                file.asRequestBody(mime.toMediaType()),
            )
        }
        // Multipart uploads always send the token when one is stored.
        return execute(request(path).post(mb.build()).build())
    }

    inline fun <reified T> decode(el: JsonElement): T =
        JsonCfg.json.decodeFromJsonElement(el)
}

/** Format Rupiah: Rp1.500.000 */
fun rupiah(value: Long): String {
    // For example, 1500000 becomes "1,500,000", then "1.500.000", then "Rp1.500.000".
    val s = "%,d".format(Locale.US, value).replace(',', '.')
    return "Rp$s"
}

/**
 * For example, 2.0 gives "2" and 2.5 gives "2.5".
 */
fun qtyText(q: Double): String =
    if (q == q.toLong().toDouble()) q.toLong().toString() else q.toString()

/** URL publik web desa. */
@Suppress("ConstPropertyName")
const val DEFAULT_WEB_URL = "https://village-web.example"

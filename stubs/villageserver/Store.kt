// STAND-IN of the village server (not the real one): the in-memory state, loaded from seed.json, and
// small helpers for records, JSON and errors.
package villageserver

import java.time.Instant
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull

typealias Rec = MutableMap<String, Any?>

class Http(val code: Int, message: String) : Exception(message)

fun fail(code: Int, message: String): Nothing = throw Http(code, message)

fun rec(vararg pairs: Pair<String, Any?>): Rec = linkedMapOf(*pairs)

fun Rec.stringOf(k: String): String? = this[k]?.toString()
fun Rec.longOf(k: String): Long? = (this[k] as? Number)?.toLong() ?: (this[k] as? String)?.toLongOrNull()
fun Rec.doubleOf(k: String): Double? = (this[k] as? Number)?.toDouble() ?: (this[k] as? String)?.toDoubleOrNull()
fun Rec.isTrue(k: String): Boolean = this[k] == true

@Suppress("UNCHECKED_CAST")
fun Rec.list(k: String): MutableList<Any?> = getOrPut(k) { mutableListOf<Any?>() } as MutableList<Any?>

@Suppress("UNCHECKED_CAST")
fun Rec.recs(k: String): MutableList<Rec> = list(k) as MutableList<Rec>

@Suppress("UNCHECKED_CAST")
fun Rec.obj(k: String): Rec? = this[k] as Rec?

/** Copy of the listed keys only. */
fun Rec.pick(vararg keys: String): Rec = rec(*keys.map { it to this[it] }.toTypedArray())

fun Any?.toJson(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is String -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    is Boolean -> JsonPrimitive(this)
    is Map<*, *> -> JsonObject(entries.associate { it.key.toString() to it.value.toJson() })
    is Iterable<*> -> JsonArray(map { it.toJson() })
    is ByteArray -> JsonNull
    else -> JsonPrimitive(toString())
}

fun JsonElement.toKt(): Any? = when (this) {
    JsonNull -> null
    is JsonPrimitive -> if (isString) content else booleanOrNull ?: longOrNull ?: doubleOrNull ?: content
    is JsonArray -> mapTo(mutableListOf()) { it.toKt() }
    is JsonObject -> entries.associateTo(linkedMapOf()) { it.key to it.value.toKt() }
}

val ZONE: ZoneOffset = ZoneOffset.ofHours(7)
private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
fun today(): LocalDate = LocalDate.now(ZONE)

/** The village database: every seed table is a mutable list of records. */
class Db(val seed: Rec) {
    private var lastStamp = 0L

    @Suppress("UNCHECKED_CAST")
    fun table(name: String): MutableList<Rec> = seed.getOrPut(name) { mutableListOf<Rec>() } as MutableList<Rec>
    fun cfg(key: String): Rec = seed.obj(key) ?: rec()
    fun find(table: String, id: Long?, what: String): Rec =
        table(table).find { it.longOf("id") == id } ?: fail(404, "$what tidak ditemukan.")
    fun user(id: Long?): Rec? = table("users").find { it.longOf("id") == id }
    fun insert(table: String, r: Rec): Rec {
        r["id"] = (table(table).maxOfOrNull { it.longOf("id") ?: 0 } ?: 0) + 1
        table(table).add(r); return r
    }

    /** A timestamp that is strictly later than the previous one, so `since` queries never skip one. */
    fun now(): String {
        lastStamp = maxOf(System.currentTimeMillis(), lastStamp + 1)
        return OffsetDateTime.ofInstant(Instant.ofEpochMilli(lastStamp), ZONE).format(STAMP)
    }

    /** A notification for [userId]; `type` is letter, order, review, courier or account. */
    fun notify(userId: Long?, type: String, title: String, body: String, orderRef: String? = null) {
        if (userId == null) return
        val n = insert("notifications", rec("user_id" to userId, "type" to type, "title" to title, "body" to body,
            "at" to now(), "order_reference" to orderRef))
        n["key"] = "n-${n["id"]}"
    }
}

fun parseStamp(s: String): OffsetDateTime? = runCatching { OffsetDateTime.parse(s) }.getOrNull()
    ?: runCatching { LocalDate.parse(s.take(10)).atStartOfDay().atOffset(ZONE) }.getOrNull()

/*
 * Tests the data layer through Repo against the test server. They cover how ApiException carries
 * the server's message or falls back to the status code, and how the private extractList and
 * payloadOf, reached by reflection, shape JSON. They also cover how the server URL setting
 * resolves, what logout clears locally and on the server, and which order status changes the buyer
 * and the seller may make. Several tests switch TokenStore.serverUrl or the signed-in account
 * partway through, so their steps depend on the order they are written in.
 */
package id.alberix.desa

import com.sun.net.httpserver.HttpServer
import id.alberix.desa.data.ApiException
import id.alberix.desa.data.DEFAULT_WEB_URL
import id.alberix.desa.data.Repo
import id.alberix.desa.data.ServerConfig
import id.alberix.desa.data.TokenStore
import java.net.InetSocketAddress
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import id.alberix.desa.data.JsonCfg
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

/** The data layer's rules that every job rests on, and the backend stand-in's rules, through Repo. */
class DataTest : AppTest() {
    /**
     * Runs the suspend call in runBlocking and returns the ApiException it has to throw, so the
     * caller can read its code and message.
     */
    private fun apiError(call: suspend () -> Unit) = assertThrows(ApiException::class.java) { runBlocking { call() } }

    /**
     * getDeclaredMethod needs the exact parameter types of the declaration, otherwise it throws
     * NoSuchMethodException; isAccessible opens the private method for invoke.
     */
    private fun repoMethod(name: String, vararg types: Class<*>) =
        Repo::class.java.getDeclaredMethod(name, *types).apply { isAccessible = true }

    @Test
    fun apiErrorCarriesServerMessageOrFallsBackToTheCode() {
        apiError { Repo.login("warga@desa.test", "salah") }.let {
            assertEquals(422, it.code)
            assertEquals("Email atau kata sandi salah.", it.message)
        }
        // With no session, the orders call answers 401.
        assertEquals(401, apiError { Repo.orders() }.code)
        // A bare server on a free port (port 0) answers every path with 502 and no body (length
        // -1), so the message can only come from the fallback built on the code.
        val plain = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(502, -1); it.close() }
            start()
        }
        TokenStore.serverUrl = "http://127.0.0.1:${plain.address.port}"
        try {
            assertEquals("Permintaan gagal (502)", apiError { Repo.newsList() }.message)
        } finally {
            plain.stop(0)
        }
    }

    @Test
    fun extractListTakesEachRootShape() {
        // The Kotlin lambda and the array reach the method as Function1 and String[], the JVM
        // types of its parameters.
        val extract = repoMethod("extractList", JsonElement::class.java, Function1::class.java, Array<String>::class.java)
        val decode: (JsonElement) -> String = { it.jsonPrimitive.content }
        fun list(json: String) = extract.invoke(Repo, JsonCfg.json.parseToJsonElement(json), decode, arrayOf("letters", "items"))
        assertEquals(listOf("a"), list("""["a"]"""))
        // The named keys are tried in the order given: letters wins even though items comes first
        // in the object.
        assertEquals(listOf("b"), list("""{"items":["c"],"letters":["b"]}"""))
        // An object with none of the named keys still yields the array it holds under another key.
        assertEquals(listOf("d"), list("""{"total":1,"rows":["d"]}"""))
        // An object with no array, or a root that is neither an array nor an object, gives an
        // empty list instead of an error.
        assertEquals(emptyList<String>(), list("""{"total":0}"""))
        assertEquals(emptyList<String>(), list("\"x\""))
    }

    @Test
    fun payloadOfDropsNullsAndKeepsJsonTypes() {
        // This expression gives the Pair array class, which is how the vararg parameter appears on
        // the JVM.
        val payload = repoMethod("payloadOf", arrayOf<Pair<String, Any?>>()::class.java)
        val body = payload.invoke(Repo, arrayOf("a" to "1", "b" to null, "c" to true, "d" to 2L, "e" to 1.5, "f" to 'x'))
        // The null pair is left out entirely, numbers and booleans stay unquoted, and the Char
        // becomes a JSON string.
        assertEquals("""{"a":"1","c":true,"d":2,"e":1.5,"f":"x"}""", body)
    }

    @Test
    fun serverUrlIsTheStoredSettingElseTheDefaultAndTheServerCanonical() {
        TokenStore.serverUrl = null
        assertEquals("$DEFAULT_WEB_URL/api", ServerConfig.apiUrl)
        // A blank canonical value leaves the setting unset.
        ServerConfig.applyCanonical(" ")
        assertNull(TokenStore.serverUrl)
        // The stored URL ends in a slash. After authConfig it matches the server base once
        // trailing slashes are trimmed, and apiUrl appends /api without doubling the slash.
        TokenStore.serverUrl = server.baseUrl + "/"
        runBlocking { Repo.authConfig() }
        assertEquals(server.baseUrl, TokenStore.serverUrl!!.trimEnd('/'))
        assertEquals(server.baseUrl + "/api", ServerConfig.apiUrl)
    }

    @Test
    fun logoutClearsTheSessionHereAndOnTheServer() {
        signIn("warga@desa.test", "warga123")
        val token = TokenStore.token!!
        runBlocking { Repo.logout() }
        assertNull(TokenStore.token)
        assertNull(TokenStore.userName)
        // The URL and the old token are put back by hand so the call reaches the server with them;
        // the 401 shows the server revoked the token itself.
        TokenStore.serverUrl = server.baseUrl
        TokenStore.token = token
        assertEquals(401, apiError { Repo.me() }.code)
    }

    @Test
    fun orderMovesOnlyAsItsBuyerOrSellerMay() {
        signIn("warga@desa.test", "warga123")
        // The buyer checks out a cart with one product, and single() requires checkout to return
        // exactly one order.
        val id = runBlocking { Repo.cartAdd(1, 2.0); Repo.checkout("pickup", "Jl. Melati 7", "cod", "").single().id }
        signIn("penjual@desa.test", "penjual123")
        // As seller, jumping straight to completed is refused with 403 and the server's text, and
        // skipping from a fresh order to processing is refused with 422.
        apiError { Repo.transition(id, "completed") }.let {
            assertEquals(403, it.code)
            assertEquals("Penjual tidak dapat mengubah pesanan menjadi completed.", it.message)
        }
        assertEquals(422, apiError { Repo.transition(id, "processing") }.code)
        runBlocking { Repo.transition(id, "accepted") }
        assertEquals("accepted", runBlocking { Repo.order(id) }.status)
        signIn("warga@desa.test", "warga123")
        // The buyer may not start processing. The seller then moves the order through processing
        // and handed_over, and only the buyer completes it.
        assertEquals(403, apiError { Repo.transition(id, "processing") }.code)
        signIn("penjual@desa.test", "penjual123")
        runBlocking { Repo.transition(id, "processing"); Repo.transition(id, "handed_over") }
        signIn("warga@desa.test", "warga123")
        runBlocking { Repo.transition(id, "completed") }
        assertEquals("completed", runBlocking { Repo.order(id) }.status)
    }
}

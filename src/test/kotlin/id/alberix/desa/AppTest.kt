package id.alberix.desa

import android.content.Intent
import androidx.activity.compose.storedContent
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.runComposeUiTest
import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import villageserver.VillageServer

/**
 * Base of the app's tests: a fresh backend stand-in per test, which the app reaches through its own
 * server-URL setting, and MainActivity started under Robolectric (DesaApp.onCreate has run before it).
 */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var server: VillageServer

    @Before
    fun startServer() {
        // Each test gets its own server, so data changed by one test never reaches the next.
        server = VillageServer.start()
        // TokenStore keeps the prefs of the first test's application; clear them as a new install.
        TokenStore.clear()
        // This points the app at this test's server before any Repo call or activity start.
        TokenStore.serverUrl = server.baseUrl
        // A phone's main dispatcher, on which Coil's image loader starts.
        Dispatchers.setMain(Dispatchers.Unconfined)
    }

    @After
    fun stopServer() {
        server.stop()
        // This undoes setMain so the next test starts from the default main dispatcher.
        Dispatchers.resetMain()
    }

    /** Signs in through Repo, as the login screen does. */
    protected fun signIn(email: String, password: String) = runBlocking { Repo.login(email, password) }

    /** Starts MainActivity (with the extra `tab` when given) and composes its content. */
    protected fun app(tab: String? = null, block: ComposeUiTest.(MainActivity) -> Unit) {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        if (tab != null) intent.putExtra("tab", tab)
        // setup() drives the activity through its start-up lifecycle, so its content has been
        // stored by the time it is read below.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        runComposeUiTest {
            // The content stored by the activity is recomposed in the test's own Compose host,
            // where the test can find its nodes.
            setContent { activity.storedContent!!() }
            block(activity)
        }
    }

    /** Opens Akun and taps the button [label], scrolled into view, once the account has loaded. */
    protected fun ComposeUiTest.openFromAccount(label: String) {
        onNodeWithContentDescription("Akun", useUnmergedTree = true).performClick()
        waitText("Data Identitas")
        onNode(hasScrollAction()).performScrollToNode(hasText(label))
        onNodeWithText(label).performClick()
    }

    /** Waits for the node with [text] and taps it. */
    protected fun ComposeUiTest.tap(text: String) { waitText(text); onNodeWithText(text).performClick() }

    /** Scrolls the screen's list to the node with [text], once it shows, and taps it: a tap outside the window is lost. */
    protected fun ComposeUiTest.tapInList(text: String) {
        // performScrollToNode throws until the node exists, so each failure is caught and the wait
        // keeps polling.
        waitFor("'$text' in the list") { runCatching { onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess }
        onNodeWithText(text).performClick()
    }

    /** A resident orders beras for delivery (COD, Rp14.000 + Rp5.000) through Repo; the seller accepts it. */
    protected fun acceptedOrder(): Long = runBlocking {
        signIn("warga@desa.test", "warga123")
        Repo.cartAdd(1, 1.0)
        // single() fails the test unless checkout returns exactly one order.
        val id = Repo.checkout("delivery", "Jl. Melati 7", "cod", "").single().id
        signIn("penjual@desa.test", "penjual123")
        // The transition is made after signing in as the seller, so it runs with the seller's
        // session.
        Repo.transition(id, "accepted")
        id
    }

    /** Waits until a node shows [text] (a part of its text); fails after [timeoutMillis]. */
    protected fun ComposeUiTest.waitText(text: String, timeoutMillis: Long = 10_000) =
        waitFor("a node with text '$text'", timeoutMillis) {
            onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
        }

    /**
     * Waits until [condition] holds; fails after [timeoutMillis]. (Compose desktop 1.7.3's waitUntil
     * does not throw when its timeout passes, so the deadline is kept here.)
     */
    protected fun ComposeUiTest.waitFor(what: String, timeoutMillis: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMillis
        waitUntil { condition() || System.currentTimeMillis() > end }
        // This re-check after waitUntil fails the test when the deadline passed with the condition
        // still false.
        check(condition()) { "timed out waiting for $what" }
    }
}

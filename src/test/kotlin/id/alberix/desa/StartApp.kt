package id.alberix.desa

import android.content.Intent
import androidx.activity.compose.storedContent
import androidx.compose.ui.graphics.toAwtImage
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.runComposeUiTest
import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.setMain
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import villageserver.VillageServer
import java.io.File
import javax.imageio.ImageIO

/**
 * The start (see README): the app as a phone starts it, in Robolectric as its host. DesaApp.onCreate
 * runs, then MainActivity (with the extra `tab` when -Dtab is given), against the backend stand-in:
 * the one at -Dserver=http://127.0.0.1:PORT, or one started here. With -Demail and -Dpassword the
 * "phone" has that user's session stored. Prints the screen's texts and saves target/start.png.
 */
@OptIn(ExperimentalTestApi::class, ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val url = System.getProperty("server").orEmpty()
        // An in-process server is started only when -Dserver is not given. Only that one is
        // stopped at the end.
        val server = if (url.isBlank()) VillageServer.start() else null
        TokenStore.serverUrl = server?.baseUrl ?: url
        Dispatchers.setMain(Dispatchers.Unconfined) // a phone's main dispatcher, for Coil's image loader
        val email = System.getProperty("email").orEmpty()
        if (email.isNotBlank()) runBlocking { Repo.login(email, System.getProperty("password").orEmpty()) }
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        System.getProperty("tab")?.takeIf { it.isNotBlank() }?.let { intent.putExtra("tab", it) }
        // setup() runs onCreate through onResume, so setContent has stored the content before
        // storedContent is read. The !! fails if the activity never set any.
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        runComposeUiTest {
            setContent { activity.storedContent!!() }
            waitForIdle()
            Thread.sleep(1500) // the first screen's data arrives from the server
            waitForIdle()
            // Only nodes carrying text are printed; icons and other unlabelled nodes are skipped.
            val texts = onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            texts.forEach { node -> println(node.config[SemanticsProperties.Text].joinToString(" ")) }
            // Writes to the build.dir property, or to target when it is unset.
            val png = File(System.getProperty("build.dir", "target"), "start.png")
            ImageIO.write(onRoot().captureToImage().toAwtImage(), "png", png)
            println("screen saved to $png")
        }
        server?.stop()
    }
}

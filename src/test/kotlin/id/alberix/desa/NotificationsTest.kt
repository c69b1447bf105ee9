/*
 * Tests of the in-app and background notifications under Robolectric. posted reads what the shadow
 * NotificationManager holds, and notifCalls counts the notification requests the test server
 * logged. runScheduledCheck fires the alarm the app scheduled, then polls a condition. The tests
 * check the newest-first list and the seen marker in TokenStore, a first background check that
 * only sets up the marker, a later check that posts one notification opening Pesanan, and no
 * request at all without a session.
 */
package id.alberix.desa

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@OptIn(ExperimentalTestApi::class)
class NotificationsTest : AppTest() {
    private val app get() = RuntimeEnvironment.getApplication()
    private val posted get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private fun notifCalls() = server.requests.count { it.startsWith("GET /api/notifications") }

    /** Fires the alarm DesaApp scheduled, as the host does, then waits until [done] (or [wait] ms). */
    private fun runScheduledCheck(wait: Long = 10_000, done: () -> Boolean = { false }) {
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
        // The !! makes the test fail at once if no alarm was scheduled.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        // Idling the main looper runs what the fired alarm queued before polling starts.
        shadowOf(Looper.getMainLooper()).idle()
        val end = System.currentTimeMillis() + wait
        // Polls every 50 ms. With the default done, which is always false, it waits the full time;
        // the no-session test relies on this to give any request a chance to show up.
        while (System.currentTimeMillis() < end && !done()) Thread.sleep(50)
    }

    @Test
    fun iconOpensListNewestFirstAndMarkerAdvances() {
        val id = acceptedOrder()
        signIn("penjual@desa.test", "penjual123")
        runBlocking { Repo.transition(id, "processing") }
        signIn("warga@desa.test", "warga123")
        // The resident's notifications in the order the server stored them; index 1 is expected to
        // be the newer one.
        val mine = server.db.table("notifications").filter { it["user_id"] == 1L }
        app {
            onNodeWithContentDescription("Notifikasi", useUnmergedTree = true).performClick()
            waitText(mine[1]["title"] as String)
            val top = { t: Any? -> onNodeWithText(t as String).fetchSemanticsNode().boundsInRoot.top }
            // Newest first: the later title sits higher on screen, so its top bound is smaller.
            assertTrue(top(mine[1]["title"]) < top(mine[0]["title"]))
            // Opening the list moves the seen marker to the newest notification's time.
            assertEquals(mine[1]["at"], TokenStore.lastNotifSeen)
            assertTrue(TokenStore.notifInitialized)
        }
    }

    @Test
    fun scheduledCheckPostsNothingFirstThenOneNotificationOpeningPesanan() {
        signIn("warga@desa.test", "warga123")
        // One request and nothing posted show that the first run only set the marker and did not
        // alert about existing items.
        runScheduledCheck { TokenStore.notifInitialized }
        assertEquals(1, notifCalls())
        assertTrue(TokenStore.notifInitialized)
        assertEquals(0, posted.size)

        acceptedOrder()
        signIn("warga@desa.test", "warga123")
        val last = server.db.table("notifications").last { it["user_id"] == 1L }
        // Waits until the marker reaches the newest notification's time, which shows the second
        // run processed it.
        runScheduledCheck { TokenStore.lastNotifSeen == last["at"] }
        val title = last["title"]
        assertEquals(listOf(title), posted.map { it.extras.getString("android.title") })
        // savedIntent is the intent wrapped in the PendingIntent. Its tab extra is passed to app
        // to check that the notification opens the order list.
        val open = shadowOf(posted.single().contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, open.component!!.className)
        app(tab = open.getStringExtra("tab")) { waitText("Pesanan saya") }
    }

    @Test
    fun withoutSessionTheCheckCallsNothing() {
        runScheduledCheck(wait = 1500)
        assertEquals(0, notifCalls())
        assertEquals(0, posted.size)
    }
}

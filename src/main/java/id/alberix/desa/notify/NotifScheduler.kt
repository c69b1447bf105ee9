/*
 * Polls for service messages in the background and posts them as notifications. schedule sets a
 * repeating alarm that fires NotifReceiver, which runs check on an IO coroutine and keeps the
 * broadcast open with goAsync. check fetches items newer than the TokenStore marker, posts them,
 * and then advances the marker. The first successful check only sets the marker and posts nothing.
 */
package id.alberix.desa.notify

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import id.alberix.desa.MainActivity
import id.alberix.desa.data.NotifItem
import id.alberix.desa.data.Repo
import id.alberix.desa.data.TokenStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Pemeriksaan pesan layanan berkala di latar belakang: AlarmManager memicu NotifReceiver. */
object NotifScheduler {
    private const val CHANNEL = "desa_pesan"
    private const val FLAGS = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT

    /**
     * Fires first after fifteen minutes and then about every fifteen minutes, on elapsed time and
     * without waking the device. Calling it again replaces the earlier alarm, because the
     * PendingIntent is the same.
     */
    fun schedule(context: Context) {
        val check = PendingIntent.getBroadcast(context, 0, Intent(context, NotifReceiver::class.java), FLAGS)
        (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            AlarmManager.INTERVAL_FIFTEEN_MINUTES,
            check,
        )
    }

    // Only with a stored session. The first run only sets the marker; later runs post each newer item.
    internal suspend fun check(context: Context) {
        if (TokenStore.token == null) return
        // With no marker stored, the query starts from a fixed early time, so the first run
        // fetches everything available.
        val data = Repo.notifications(TokenStore.lastNotifSeen ?: "2000-01-01T00:00:00+07:00")
        if (TokenStore.notifInitialized) data.items.forEach { post(context, it) }
        // The newest at becomes the marker, and an empty list leaves it unchanged. If Repo throws,
        // neither the marker nor the flag changes.
        data.items.maxOfOrNull { it.at }?.let { TokenStore.lastNotifSeen = it }
        TokenStore.notifInitialized = true
    }

    private fun post(context: Context, n: NotifItem) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(
            NotificationChannel(CHANNEL, "Pesan layanan desa", NotificationManager.IMPORTANCE_DEFAULT))
        val open = Intent(context, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (n.type == "order") open.putExtra("tab", "orders")
        // The key's hash is both the notification id and the PendingIntent request code, so a
        // repeated key replaces its earlier notification and each key keeps its own extras.
        val id = n.key.hashCode()
        val notification = Notification.Builder(context, CHANNEL)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(n.title)
            .setContentText(n.body)
            .setContentIntent(PendingIntent.getActivity(context, id, open, FLAGS))
            .setAutoCancel(true)
            .build()
        manager.notify(id, notification)
    }
}

class NotifReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // goAsync keeps the broadcast alive after onReceive returns, and finish in finally
        // releases it on every path.
        val pending = goAsync()
        CoroutineScope(Dispatchers.IO).launch {
            // A failed check (no network, expired session) waits for the next alarm.
            try { NotifScheduler.check(context) } catch (_: Exception) { } finally { pending.finish() }
        }
    }
}

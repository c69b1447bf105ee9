package androidx.core.content

import android.content.Context
import android.os.Process

/** Stand-in for androidx.core's ContextCompat, with the one member the app calls. */
object ContextCompat {
    @JvmStatic
    fun checkSelfPermission(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}

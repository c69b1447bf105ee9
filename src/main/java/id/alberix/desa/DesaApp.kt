/*
 * Initializes TokenStore with the application and then schedules notifications, in that order,
 * once when the process starts.
 */
package id.alberix.desa

import android.app.Application
import id.alberix.desa.data.TokenStore
import id.alberix.desa.notify.NotifScheduler

class DesaApp : Application() {
  override fun onCreate() {
    super.onCreate()
    TokenStore.init(this)
    NotifScheduler.schedule(this)
  }
}

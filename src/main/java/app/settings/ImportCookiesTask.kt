/*
 * Imports a cookie jar from a picked Uri through CookieStore, reports the outcome in a toast and
 * refreshes the activity's cookie status on every path. A successful import is followed by a
 * background sync, started only if the store then reports a jar.
 */
package app.settings

import android.net.Uri
import androidx.lifecycle.lifecycleScope
import com.norberia.ytdl.R
import com.norberia.ytdl.SettingsActivity
import com.norberia.ytdl.bridge.CookieStore
import kotlinx.coroutines.launch

class ImportCookiesTask(private val activity: SettingsActivity, private val uri: Uri) {
    suspend fun run() {
        val f = CookieStore.importJar(activity, uri)
        if (f == null) {
            android.widget.Toast.makeText(activity, R.string.cookies_import_failed, android.widget.Toast.LENGTH_LONG).show()
            activity.updateCookiesStatus()
            return
        }
        android.widget.Toast.makeText(activity, R.string.cookies_imported, android.widget.Toast.LENGTH_SHORT).show()
        if (CookieStore.hasJar(activity)) {
            // Started on its own so the status update below does not wait for it
            activity.lifecycleScope.launch {
                CookieSyncTask(activity).run()
            }
        }
        activity.updateCookiesStatus()
    }
}

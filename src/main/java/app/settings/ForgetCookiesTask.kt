/*
 * Clears stored cookies on the device, then asks the bridge to clear its copy, before confirming
 * with a toast and refreshing the cookie status.
 */
package app.settings

import com.norberia.ytdl.R
import com.norberia.ytdl.SettingsActivity
import com.norberia.ytdl.bridge.CookieStore

class ForgetCookiesTask(private val activity: SettingsActivity) {
    suspend fun run() {
        // Local removal runs before and outside the bridge call, so a failing bridge cannot stop
        // it.
        CookieStore.forget(activity)
        // Clearing the bridge's copy is best effort; failures are ignored
        runCatching {
            val client = BridgeHelper.createClient(activity.settings)
            client.clearCookies()
        }
        android.widget.Toast.makeText(activity, R.string.cookies_forgotten, android.widget.Toast.LENGTH_SHORT).show()
        activity.updateCookiesStatus()
    }
}

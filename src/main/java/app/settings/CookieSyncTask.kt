/*
 * Sends the stored cookie jar to the bridge through a client built from the activity's settings,
 * shows a short toast with the outcome either way, then refreshes the activity's cookie status.
 */
package app.settings

import android.widget.Toast
import com.norberia.ytdl.SettingsActivity
import com.norberia.ytdl.bridge.CookieStore

class CookieSyncTask(private val activity: SettingsActivity) {
    suspend fun run() {
        val sent = CookieStore.sendToBridge(activity, BridgeHelper.createClient(activity.settings))
        val message = if (sent.isSuccess) "The cookies were sent to the bridge" else "The cookies could not be sent to the bridge: " + (sent.exceptionOrNull()?.message ?: "")
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        activity.updateCookiesStatus()
    }
}

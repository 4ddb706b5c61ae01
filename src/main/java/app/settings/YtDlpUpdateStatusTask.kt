/*
 * Tries to update yt-dlp and reports the outcome in a TextView. If a version was installed, it
 * shows that version; otherwise it shows the version the app already has, read on the IO
 * dispatcher, or unknown when that read throws.
 */
package app.settings

import android.widget.TextView
import app.ytdlp.BridgeState
import app.ytdlp.YtDlpInstaller
import com.norberia.ytdl.SettingsActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class YtDlpUpdateStatusTask(private val activity: SettingsActivity, private val statusText: TextView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        val newVersion = YtDlpInstaller.updateYtDlp(activity)
        if (newVersion != null) {
            statusText.text = "yt-dlp is now $newVersion"
            return
        }
        val installed = withContext(Dispatchers.IO) { runCatching { BridgeState.installedVersion() }.getOrNull() }
        statusText.text = "No newer yt-dlp was installed. The app has yt-dlp ${installed ?: "unknown"}."
    }
}

/*
 * Checks the configured bridge and writes one status sentence into a TextView: not answering, too
 * old, an outdated yt-dlp, or working. It asks for health first, then for the bridge version, and
 * stops at the first problem. Its type lets it be passed directly as a coroutine block that takes
 * a CoroutineScope.
 */
package app.settings

import android.widget.TextView
import app.media.Settings
import com.norberia.ytdl.bridge.BridgeHealth
import com.norberia.ytdl.bridge.BridgeVersion
import kotlinx.coroutines.CoroutineScope

class BridgeStatusUpdater(private val settings: Settings, private val statusText: TextView) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        val where = BridgeHelper.describeHost(settings)
        val client = BridgeHelper.createClient(settings)
        // An empty minimum leaves the yt-dlp check to the bridge's own minimum.
        val health = client.health("")
        if (health.isFailure) {
            statusText.text = "The bridge $where is not answering: " + (health.exceptionOrNull()?.message ?: "")
            return
        }
        // A failed version read becomes null and is passed to isTooOld as is.
        val version = client.bridgeVersion().getOrNull()
        if (BridgeVersion.INSTANCE.isTooOld(version)) {
            statusText.text = "The bridge $where is too old (${version ?: "unknown"}).\n\n" + BridgeVersion.INSTANCE.installHint()
            return
        }
        statusText.text = BridgeHealth.INSTANCE.outdatedYtDlpMessage(health.getOrNull())
            ?: "The bridge $where is working (version $version)."
    }
}

package app.settings

import android.view.View
import android.widget.TextView
import com.norberia.ytdl.MainActivity
import com.norberia.ytdl.R
import app.playback.StatusHolder
import app.util.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

internal class MediaStatusPoller(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        while (true) {
            val nowPlayingText = activity.findViewById<TextView>(R.id.now_playing)!!
            val statusText = activity.findViewById<TextView>(R.id.media_status)!!
            val settings = activity.settings
            val sample = AppUtils.pickSample(activity, AppUtils.watchedPackages(settings))
            val hasAccess = sample.accessible

            if (!hasAccess) {
                statusText.text =
                    if (activity.isNotificationAccessGranted()) {
                        "… Notification access is on but the listener is not connected.\nSwitch NorbeRia off and on in the notification access list."
                    } else {
                        "✗ No media access — tap \"Grant notification access\" below"
                    }
                nowPlayingText.text = "Cannot read media sessions yet."
            } else {
                statusText.text = "✓ Media access working — ${sample.sessions} active session(s)"

                val lastError = StatusHolder.error
                val lastStatus = StatusHolder.status

                if (!lastError.isBlank()) {
                    activity.findViewById<TextView>(R.id.download_status)!!.apply {
                        visibility = View.VISIBLE
                        text = "Last download failed:\n$lastError"
                    }
                } else if (!lastStatus.isBlank()) {
                    activity.findViewById<TextView>(R.id.download_status)!!.apply {
                        visibility = View.VISIBLE
                        text = "Last download: $lastStatus"
                    }
                }

                val sample2 = sample.pickSample()

                nowPlayingText.text =
                    if (sample2 == null) {
                        "No track seen yet.\n\nPlay something in YouTube Music; the title and artist\nwill appear here within a second."
                    } else {
                        "Now playing:\n" +
                            "${sample2.track.title}\n" +
                            "${sample2.track.artist}\n" +
                            "(app: ${sample2.track.packageName})"
                    }
            }

            delay(500L)
        }
    }
}

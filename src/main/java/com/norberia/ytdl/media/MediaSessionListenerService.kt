/*
 * As a notification listener, this service may read the active media sessions. On connect it posts
 * a session poller to the main looper, and on disconnect or destroy it removes every pending
 * callback so nothing runs afterwards. publishFromSessions hands the sample it picks to the shared
 * sink.
 */
package com.norberia.ytdl.media

import android.os.Handler
import android.os.Looper
import android.service.notification.NotificationListenerService
import app.media.Settings
import app.playback.SessionPoller
import app.playback.StatusHolder
import app.util.AppUtils
import sampling.PlaybackSampler

/** The notification listener that gives the app the media sessions; it hands what plays to StatusHolder.sink. */
class MediaSessionListenerService : NotificationListenerService() {
    @JvmField
    val handler: Handler = Handler(Looper.getMainLooper())

    override fun onListenerConnected() {
        super.onListenerConnected()
        handler.post(SessionPoller(this))
    }

    override fun onListenerDisconnected() {
        handler.removeCallbacksAndMessages(null)
        super.onListenerDisconnected()
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    fun publishFromSessions() {
        // Nothing is published when no sample is picked; the watched packages come from the
        // current settings.
        val sample = PlaybackSampler.sample(this, AppUtils.watchedPackages(Settings.get(this))).pickSample() ?: return
        StatusHolder.sink?.publish(sample.track, sample.playing, sample.position)
    }
}

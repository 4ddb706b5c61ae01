/*
 * Clamps an int into the range 0 to max, and lists the active media sessions, with the app's
 * notification listener as the component that grants access.
 */
package ui

import android.content.ComponentName
import android.content.Context
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import com.norberia.ytdl.media.MediaSessionListenerService

object ViewHelpers {
    @JvmStatic
    fun clampValue(v: Int, max: Int): Int = v.coerceIn(0, max)

    /** The active media sessions; throws SecurityException without notification access. */
    @JvmStatic
    fun activeMediaControllers(ctx: Context): List<MediaController> =
        ctx.getSystemService(MediaSessionManager::class.java)!!
            .getActiveSessions(ComponentName(ctx, MediaSessionListenerService::class.java))
}

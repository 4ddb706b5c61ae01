/*
 * Turns the active media sessions into samples of track, playing flag and position, keeping only
 * the given packages. Without notification access, the SecurityException becomes an unsuccessful
 * empty result. Otherwise the result's count includes every session found, including any the
 * filter dropped.
 */
package sampling

import android.content.Context
import android.media.MediaMetadata
import android.media.session.PlaybackState
import android.os.SystemClock
import app.media.NowPlaying
import app.playback.PlaybackSample
import app.playback.SampleResult
import ui.ViewHelpers

object PlaybackSampler {
    /** Reads the active media sessions; an empty [packages] set keeps every app. */
    @JvmStatic
    fun sample(context: Context, packages: Set<String>): SampleResult {
        val controllers = try {
            ViewHelpers.activeMediaControllers(context)
        } catch (e: SecurityException) {
            return SampleResult(false, 0, emptyList<PlaybackSample>())
        }
        val samples = controllers.filter { packages.isEmpty() || it.packageName in packages }.map { controller ->
            val meta = controller.metadata
            val state = controller.playbackState
            // Missing metadata gives empty strings, a zero duration and no artwork; album art is
            // preferred over the general art.
            val track = NowPlaying(
                controller.packageName,
                meta?.getString(MediaMetadata.METADATA_KEY_TITLE).orEmpty(),
                meta?.getString(MediaMetadata.METADATA_KEY_ARTIST).orEmpty(),
                meta?.getString(MediaMetadata.METADATA_KEY_ALBUM).orEmpty(),
                meta?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L,
                meta?.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART) ?: meta?.getBitmap(MediaMetadata.METADATA_KEY_ART),
            )
            val playing = state?.state == PlaybackState.STATE_PLAYING
            // A playing session reports its position at its last update; the time since then is added.
            val position = when {
                state == null -> 0L
                // Example: a position of 10000 ms, updated 2000 ms ago at speed 1.5, gives 10000 +
                // 3000 = 13000 ms.
                playing && state.lastPositionUpdateTime > 0 ->
                    state.position + ((SystemClock.elapsedRealtime() - state.lastPositionUpdateTime) * state.playbackSpeed).toLong()
                else -> state.position
            }
            PlaybackSample(track, playing, position)
        }
        return SampleResult(true, controllers.size, samples)
    }
}

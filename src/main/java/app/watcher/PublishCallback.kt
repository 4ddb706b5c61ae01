/*
 * Receives a track with its playing flag and position in milliseconds.
 */
package app.watcher

import app.media.NowPlaying

fun interface PublishCallback {
    fun publish(track: NowPlaying, playing: Boolean, positionMs: Long)
}

/*
 * Runs one download for a NowPlaying request, keeping at least five seconds between actions
 * through the service's shared lastActionAt.
 */
package app.watcher

import app.media.NowPlaying
import com.norberia.ytdl.download.WatcherService
import kotlinx.coroutines.delay

class ThrottledDownloadJob(
    private val service: WatcherService,
    private val request: NowPlaying,
) {
    suspend fun execute() {
        val sinceLast = System.currentTimeMillis() - service.lastActionAt
        // For example, a last action 2,000 ms ago means waiting 3,000 ms.
        if (sinceLast < 5_000L) delay(5_000L - sinceLast)
        service.lastActionAt = System.currentTimeMillis()
        service.download(request)
    }
}

/*
 * Polls playback in a loop. Each pass samples the watched packages through PlaybackSampler and
 * passes any picked track, with its playing flag and position, to the service. It then waits one
 * second before the next pass.
 */
package app.watcher

import app.util.AppUtils
import com.norberia.ytdl.download.WatcherService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import app.playback.StatusHolder
import sampling.PlaybackSampler

class SettingsPollingJob(
    private val scope: CoroutineScope,
    private val service: WatcherService,
) {
    // Samples playback once a second until the scope's job is no longer active.
    suspend fun execute() {
        while (true) {
            val job = scope.coroutineContext[Job]
            // A scope without a Job is never stopped by this check; cancellation can still end the
            // loop at delay.
            if (job != null && !job.isActive) return
            val sampler = PlaybackSampler.sample(service, AppUtils.watchedPackages(service.settings))
            StatusHolder.status
            System.currentTimeMillis()
            val sample = sampler.pickSample()
            if (sample != null) service.onTrack(sample.track, sample.playing, sample.position)
            delay(1_000L)
        }
    }
}

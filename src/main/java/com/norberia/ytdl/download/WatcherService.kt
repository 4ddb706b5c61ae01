/*
 * Runs as a sticky foreground service. It receives now-playing updates through StatusHolder.sink
 * and replays the last known update every second, so onTrack sees each track many times. onTrack
 * applies the playback, duration, blocklist and time-window dedupe filters, then launches download
 * in lifecycleScope after cancelling any earlier download job. download checks the bridge version,
 * starts a bridge job and polls it, and may retry once after pushing cookies. It then either
 * leaves the file on the bridge, or pulls it into cacheDir, joins split picture and sound parts or
 * converts to mp3, and passes the result to saveToMediaLibrary. The queued set and the dedupe
 * entries kept in preferences are the shared state, and every return in download removes the
 * track's key from queued, as does the launched job when it ends or is cancelled.
 */
package com.norberia.ytdl.download

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaMuxer
import android.media.MediaScannerConnection
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.lifecycle.LifecycleService
import androidx.lifecycle.lifecycleScope

import com.norberia.ytdl.MainActivity
import com.norberia.ytdl.R
import com.norberia.ytdl.bridge.BridgeClient
import com.norberia.ytdl.bridge.BridgeVersion
import com.norberia.ytdl.bridge.CookieStore
import com.norberia.ytdl.bridge.DownloadedFile
import com.norberia.ytdl.bridge.JobStatus

import app.ytdlp.BridgeState
import app.media.DedupeStore
import app.media.NowPlaying
import app.media.Preset
import app.media.Settings
import muxing.MediaUtils
import app.playback.StatusHolder
import app.watcher.PublishCallback
import app.util.AppUtils
import video.JoinResult

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * A foreground service that watches the playing track and has the bridge
 * download whatever passes the filters, then stores the result in the media
 * library.
 */
class WatcherService : LifecycleService() {

    companion object {
        /**
         * Volatile makes the flag written in onCreate and onDestroy visible to readers on other
         * threads without locking.
         */
        @JvmField @Volatile
        var isRunning: Boolean = false

        private const val TAG = "WatcherService"
        private const val CHANNEL_ID = "norberia_activity"
        /**
         * Every progress update and the foreground notification use this one id, so each notify
         * replaces the previous notice instead of stacking new ones.
         */
        private const val NOTIF_ID = 4711

        /** Pause between two looks at a bridge job. */
        private const val POLL_INTERVAL_MS = 1500L
        /** Give a job at most this many polls. */
        private const val MAX_POLLS = 2400
        /** Give up after this many failed polls in a row. */
        private const val MAX_POLL_FAILURES = 5

        /** How often the playing track is looked at again. */
        private const val WATCH_POLL_INTERVAL_MS = 1000L
    }

    /**
     * Assigned first thing in onCreate; onTrack and download read it, so nothing may call them
     * before onCreate has run.
     */
    lateinit var settings: Settings
    private lateinit var dedupe: DedupeStore

    var lastActionAt: Long = 0L

    private var watchJob: Job? = null
    /**
     * At most one download runs at a time: onTrack cancels this job before launching the next one.
     */
    private var downloadJob: Job? = null

    /**
     * Snapshot of the last update from the sink, which the watch loop feeds back into onTrack
     * every second.
     */
    private var currentTrack: NowPlaying? = null
    private var currentPlaying: Boolean = false
    private var currentPosition: Long = 0L

    /** Keys of the tracks that are being downloaded right now. */
    private val queued = mutableSetOf<String>()

    // ----------------------------------------------------------------------
    // Lifecycle
    // ----------------------------------------------------------------------

    override fun onCreate() {
        super.onCreate()
        // Settings and the dedupe store are created before the sink is installed, because onTrack
        // reads both as soon as the first update arrives.
        settings = Settings.get(this)
        dedupe = DedupeStore(this)
        createChannel()
        isRunning = true
        if (settings.isEmbeddedMode) BridgeState.start(this)
        // The sink is installed last, so updates only start once every lateinit field is set.
        StatusHolder.sink = PublishCallback { track, playing, position -> onTrack(track, playing, position) }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // Called on every start command with the same NOTIF_ID, so repeated starts replace the
        // existing notice rather than adding one.
        ServiceCompat.startForeground(
            this, NOTIF_ID, buildNotification("NorbeRia", "Waiting for a track…"), foregroundType(),
        )
        // startWatching cancels any previous loop first, so repeated start commands never run two
        // loops at once.
        startWatching()
        // START_STICKY asks the system to recreate the service after it is killed; onCreate then
        // loads settings and installs the sink again.
        return START_STICKY
    }

    override fun onDestroy() {
        isRunning = false
        // The sink is cleared before the jobs are cancelled, so no new update can launch a
        // download while the service shuts down.
        StatusHolder.sink = null
        watchJob?.cancel()
        downloadJob?.cancel()
        super.onDestroy()
    }

    /**
     * Everything that is found out about what is playing comes down here.
     * A track that passes all filters gets downloaded once.
     */
    fun onTrack(track: NowPlaying, playing: Boolean, positionMs: Long) {
        // When no track has been seen yet, currentTrack is null and the comparison is false, so
        // the first update always posts "Detected".
        val sameTrack = currentTrack?.dedupeKey == track.dedupeKey
        currentTrack = track
        currentPlaying = playing
        currentPosition = positionMs
        // The watch loop replays the same track every second, so this notice fires only when the
        // dedupe key changes.
        if (!sameTrack) notify(track, "Detected")
        // Only a playing track gets downloaded.
        if (!playing) return
        if (!settings.prefs.getBoolean("auto_download", true)) return
        // With the default of 20000 ms, a position of 5000 returns here. A position of 0 or below
        // is outside 1 until 20000 and passes, so a player that reports no position is not held
        // back.
        if (positionMs in 1 until settings.prefs.getLong("min_playback_ms", 20000L)) return
        // Jingles and intro snippets are skipped.
        val durationMs = track.durationMs
        // With the default of 60 s the limit is 60000 ms: a track of 45000 ms is skipped, while a
        // duration of 0 (none reported) passes.
        if (durationMs in 1 until settings.prefs.getInt("min_duration_sec", 60) * 1000L) return
        if (isBlocked(track.artist)) return
        val key = track.dedupeKey
        // Entries older than the dedupe window are dropped, a new key is remembered.
        val hours = settings.prefs.getInt("dedupe_hours", 72)
        val now = System.currentTimeMillis()
        // With the default of 72 hours, the cutoff is now minus 259,200,000 ms.
        val cutoff = now - hours * 3600000L
        val prefs = dedupe.prefs
        val raw = prefs.getString("entries", null)
        // Missing or unparsable JSON yields an empty list, so damaged storage only resets the
        // dedupe history and never stops the service.
        val entries: List<JSONObject> = if (raw == null) {
            ArrayList()
        } else {
            try {
                val array = JSONArray(raw)
                ArrayList((0 until array.length()).map { array.getJSONObject(it) })
            } catch (e: Throwable) {
                ArrayList()
            }
        }
        // optLong returns 0 for an entry without "ts", so such entries always fall before the
        // cutoff and are dropped.
        val fresh = entries.filter { it.optLong("ts") >= cutoff }.toMutableList()
        val seen = fresh.any { it.optString("key") == key }
        // The key is stored before the download starts, so each key gets one attempt per window
        // whatever the outcome; later replays return at the seen check below.
        if (!seen) fresh.add(JSONObject().put("key", key).put("ts", now))
        val stored = JSONArray()
        for (entry in fresh) stored.put(entry)
        // Pruned entries are written back on every call that gets this far, which with the
        // one-second replay means about once a second while a track plays.
        prefs.edit().putString("entries", stored.toString()).apply()
        if (seen) return
        // Set.add returns false when the key is already present, which stops a second launch for a
        // track whose download is still in flight.
        if (!queued.add(key)) return
        // A new track cancels the running download; the cancelled coroutine ends at its next
        // suspension point, and its key leaves queued.
        downloadJob?.cancel()
        downloadJob = lifecycleScope.launch { try { download(track) } finally { queued.remove(track.dedupeKey) } }
    }

    // ----------------------------------------------------------------------
    // Watching
    // ----------------------------------------------------------------------

    private fun startWatching() {
        // Cancelling first keeps exactly one loop alive; the loop itself ends only when the job is
        // cancelled or lifecycleScope is cancelled on destroy.
        watchJob?.cancel()
        watchJob = lifecycleScope.launch {
            while (true) {
                delay(WATCH_POLL_INTERVAL_MS)
                // The snapshot is replayed with its stored position, so changed settings, such as
                // auto_download or the dedupe window, take effect without waiting for a new update
                // from the sink.
                currentTrack?.let { onTrack(it, currentPlaying, currentPosition) }
            }
        }
    }

    // ----------------------------------------------------------------------
    // Downloading
    // ----------------------------------------------------------------------

    suspend fun download(track: NowPlaying, afterCookies: Boolean = false) {
        val host = settings.endpoint.first
        val port = settings.endpoint.second
        // The embedded bridge is called with an empty token; an external bridge gets the saved
        // bridge_token with surrounding whitespace removed.
        val token = if (settings.isEmbeddedMode) "" else
            settings.prefs.getString("bridge_token", "")!!.trim()
        val bridge = BridgeClient(host, port, token, settings.bridgeScheme, settings.bridgePath)

        // Too old a bridge would otherwise leave the job standing still.
        val version = bridge.bridgeVersion().getOrNull()
        if (BridgeVersion.INSTANCE.isTooOld(version)) {
            val msg = if (settings.isEmbeddedMode) {
                "The bridge inside the app is not answering. The app may need updating."
            } else {
                "The bridge on the phone is too old (${
                    version ?: "unknown"
                }). ${BridgeVersion.INSTANCE.installHint()}"
            }
            // Returns before any bridge job exists, so there is nothing to clean up but the queued
            // key.
            Log.e(TAG, msg); fail(track, msg); queued.remove(track.dedupeKey); return
        }

        notify(track, "Searching…"); StatusHolder.setStatus("Searching…", "")
        // For example, artist "Queen" and title "Bohemian Rhapsody" search for "Queen - Bohemian
        // Rhapsody"; a blank artist searches by title alone.
        val search = if (track.artist.isBlank()) track.title else "${track.artist} - ${track.title}"
        // When mp3 is wanted and the file comes to the phone, bridgePreset asks for
        // "audio_original", because the mp3 conversion happens further down in this method.
        val formatKey = bridgePreset()
        // Video quality: the height in the preset beats the global setting.
        val preset = settings.preset
        // A preset key of "video_720" yields 720. A key whose suffix is not a number yields null
        // and a height of 0 is rejected, and both fall back to video_quality (1080 by default).
        val trackHeight = if (preset.video) preset.key.removePrefix("video_").toIntOrNull() else null
        val maxHeight = (trackHeight?.takeIf { it > 0 } ?: settings.prefs.getInt("video_quality", 1080))
        val embed = settings.prefs.getBoolean("embed_metadata", true)
        val embedThumb = settings.prefs.getBoolean("embed_thumbnail", true)
        val keep = if (settings.saveLocation == "bridge") "bridge" else "local"
        val start = bridge.startJob(
            query = search, title = track.title, artist = track.artist, format = formatKey,
            maxHeight = maxHeight, embedMeta = embed, embedThumb = embedThumb,
            durationSec = track.durationMs / 1000, keep = keep,
        )
        // If the job cannot be started, the method returns with its own notice instead of going
        // through fail.
        val jobId = start.getOrElse { e ->
            Log.e(TAG, "bridge unreachable: ${e.message}")
            notify(track, "Bridge unreachable"); queued.remove(track.dedupeKey); return
        }

        var job: JobStatus? = null
        var failures = 0
        // At 1500 ms per poll, 2400 polls cap a job at 3,600,000 ms, an hour of waiting plus
        // request time.
        for (poll in 0 until MAX_POLLS) {
            delay(POLL_INTERVAL_MS)
            val status = bridge.jobStatus(jobId)
            if (status.isFailure) {
                // failures counts failed polls in a row, since a successful poll that is not final
                // resets it to 0 below; the fifth failure in a row ends the loop.
                failures++
                if (failures >= MAX_POLL_FAILURES) {
                    // After this break, job holds the last status received, or null if no poll
                    // ever succeeded.
                    Log.e(TAG, "bridge unreachable while polling job $jobId"); break
                }
                continue
            }
            val state = status.getOrThrow()
            job = state
            // A finished or failed job ends polling before the progress notice, so the final state
            // never shows as a percentage.
            if (state.isDone || state.isError) break
            notify(
                track, when {
                    state.status.equals("searching", ignoreCase = true) -> "Searching..."
                    state.title.isNotBlank() -> "${state.title} (${state.percent}%)"
                    else -> "Downloading ${state.percent}%"
                },
            )
            failures = 0
        }

        val result = job
        // A null result means no poll succeeded at all, which is handled as a plain failure.
        if (result == null || result.isError) {
            // YouTube wants a sign-in for this video: send the cookie jar
            // once and try again.
            if (result?.needsCookies == true && !afterCookies) {
                if (CookieStore.hasJar(this)) {
                    val pushed = CookieStore.sendToBridge(this, bridge)
                    if (pushed.isSuccess) {
                        Log.i(TAG, "YouTube asked for a sign-in - trying again with the cookies")
                        notify(track, getString(R.string.bridge_sending_cookies))
                        StatusHolder.setStatus(getString(R.string.bridge_sending_cookies), "")
                        // The key is removed before the nested call; the nested call runs its own
                        // return paths, each of which removes the key as well.
                        queued.remove(track.dedupeKey)
                        // The retry starts over from the version check and creates a fresh bridge
                        // job.
                        download(track, afterCookies = true)
                        return
                    }
                    Log.w(TAG, "the cookie jar could not be sent: ${pushed.exceptionOrNull()?.message ?: "unknown"}")
                }
            }
            // Order matters: a cookie error gets the localized hint, then the bridge's own error
            // if it is not blank, else a generic text.
            val msg = when {
                result?.needsCookies == true -> getString(R.string.bridge_needs_cookies)
                result != null -> result.error?.takeIf { it.isNotBlank() } ?: "download failed"
                else -> "download failed"
            }
            fail(track, msg); queued.remove(track.dedupeKey); return
        }
        val baseName = track.displayName
        // Characters that are unsafe in a file name become "_".
        val cleanBase = baseName.replace(Regex("[^\\p{L}\\p{N} ._\\-]"), "_").trim().ifBlank { "track" }
        if (!result.hasFile) { fail(track, "No file produced"); queued.remove(track.dedupeKey); return }

        // The bridge already stored the file, nothing comes to the phone.
        if (savesOnTheBridge()) {
            val logTarget = result.savedAt.ifBlank { "the bridge's library folder" }
            Log.i(TAG, "kept on the bridge: $logTarget")
            notify(track, "Saved on the bridge"); StatusHolder.setStatus("Saved on the bridge", "")
            queued.remove(track.dedupeKey)
            return
        }

        // All temporary files live in cacheDir and are named after the job id, so the files of
        // different jobs never share a name.
        val tempDir = cacheDir
        val audioFile: File
        var downloaded: Result<DownloadedFile>
        if (!result.parts) {
            notify(track, "Saving…")
            audioFile = File(tempDir, "dl_$jobId.download")
            downloaded = bridge.downloadFile(jobId, audioFile)
            // isMissingFile only looks for "404" in the error text; a failure of any other kind is
            // left for the check after this branch.
            if (downloaded.isFailure && downloaded.isMissingFile()) {
                // The job is gone from the bridge: fetch the file by its name instead.
                Log.w(TAG, "job $jobId not on the bridge any more, trying the rescue path")
                // The rescue name is built from the artist and title the bridge reported for the
                // job, not from the playing track.
                val rescueTitle = if (result.artist.isBlank()) result.title else "${result.artist} - ${result.title}"
                downloaded = bridge.downloadByName(rescueTitle, audioFile)
            }
        } else {
            // The picture and the sound come as two parts and are joined here.
            val videoFile = File(tempDir, "dl_${jobId}_picture.part")
            val soundFile = File(tempDir, "dl_${jobId}_sound.part")
            notify(track, "Joining the picture and the sound…")
            // Both parts are requested one after the other, and the sound part is fetched even
            // when the picture part has failed.
            val videoPart = bridge.downloadFilePart(jobId, "video", videoFile)
            val soundPart = bridge.downloadFilePart(jobId, "audio", soundFile)
            if (videoPart.isFailure || soundPart.isFailure) {
                // When both parts fail, the picture part's error is the one shown.
                val why = videoPart.exceptionOrNull() ?: soundPart.exceptionOrNull()
                val added = why?.message.orEmpty()
                fail(
                    track,
                    "The bridge lost the video - try again${if (added.isNotBlank()) ": $added" else ""}",
                )
                queued.remove(track.dedupeKey); return
            }
            // The picture part must pass AppUtils.isAudioFile, the same check that single files
            // get further down.
            if (!AppUtils.isAudioFile(videoFile)) {
                fail(track, "The bridge returned something that is not a video")
                queued.remove(track.dedupeKey); return
            }
            val joined = File(tempDir, "dl_${jobId}_joined.mp4")
            // Missing or empty parts are rejected before any extractor is opened, and each case
            // gets its own reason text.
            val join = if (!videoFile.exists() || videoFile.length() == 0L) {
                JoinResult(false, "the picture part is missing")
            } else if (!soundFile.exists() || soundFile.length() == 0L) {
                JoinResult(false, "the sound part is missing")
            } else {
                val videoExtractor = MediaExtractor()
                val soundExtractor = MediaExtractor()
                var muxer: MediaMuxer? = null
                try {
                    videoExtractor.setDataSource(videoFile.absolutePath)
                    soundExtractor.setDataSource(soundFile.absolutePath)
                    // findTrack returns a negative index when the file has no track of that MIME
                    // prefix.
                    val videoTrack = MediaUtils.findTrack(videoExtractor, "video/")
                    if (videoTrack < 0) {
                        JoinResult(false, "the picture part has no picture in it")
                    } else {
                        val soundTrack = MediaUtils.findTrack(soundExtractor, "audio/")
                        if (soundTrack < 0) {
                            JoinResult(false, "the sound part has no sound in it")
                        } else {
                            joined.parentFile?.mkdirs()
                            // Any joined file left from an earlier run with the same job id is
                            // deleted before MediaMuxer writes to the path.
                            joined.delete()
                            val mux = MediaMuxer(joined.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                            muxer = mux
                            // MediaMuxer needs every track added before start; the output track
                            // indexes map each extractor's samples to their track.
                            val outVideo = mux.addTrack(videoExtractor.getTrackFormat(videoTrack))
                            val outSound = mux.addTrack(soundExtractor.getTrackFormat(soundTrack))
                            mux.start()
                            // All picture samples are copied first, then all sound samples; stop
                            // then writes the final MP4 structure.
                            MediaUtils.copySamples(videoExtractor, videoTrack, mux, outVideo)
                            MediaUtils.copySamples(soundExtractor, soundTrack, mux, outSound)
                            mux.stop()
                            mux.release()
                            // Clearing muxer after release keeps the finally block from releasing
                            // it a second time.
                            muxer = null
                            JoinResult(true, "")
                        }
                    }
                } catch (e: Throwable) {
                    Log.w("VideoMuxer", "the video could not be joined", e)
                    JoinResult(false, e.message ?: e.javaClass.simpleName)
                } finally {
                    // Each release is wrapped in runCatching, so a failing release cannot replace
                    // the JoinResult already computed.
                    runCatching { videoExtractor.release() }
                    runCatching { soundExtractor.release() }
                    muxer?.let { runCatching { it.release() } }
                }
            }
            if (!join.ok) {
                Log.w(TAG, "the video could not be joined: ${join.reason}")
                // Sound without a picture is kept as a song.
                if (join.reason.contains("no picture")) {
                    // audioExt includes its dot, for example ".opus"; the dot is removed before
                    // the name is passed on for the MIME type.
                    val ext = result.audioExt.ifBlank { ".m4a" }
                    val soundOnly = "$cleanBase$ext"
                    notify(track, "This one has no picture - saving the sound only")
                    saveToMediaLibrary(soundFile, track, soundOnly, ext.removePrefix("."), video = false)
                    videoFile.delete()
                    queued.remove(track.dedupeKey)
                    notify(track, "Saved ✓", done = true)
                    StatusHolder.setStatusText("Saved: $soundOnly (sound only)")
                    return
                }
                // Any other join failure: keep the video rather than nothing.
                val videoOnly = "$cleanBase.mp4"
                notify(track, "Saved the video without the sound")
                saveToMediaLibrary(videoFile, track, videoOnly, "mp4")
                soundFile.delete()
                queued.remove(track.dedupeKey)
                notify(track, "Saved ✓", done = true)
                StatusHolder.setStatusText("Saved: $videoOnly")
                return
            }
            val videoName = "$cleanBase.mp4"
            saveToMediaLibrary(joined, track, videoName, "mp4")
            videoFile.delete(); soundFile.delete()
            queued.remove(track.dedupeKey)
            notify(track, "Saved ✓", done = true)
            StatusHolder.setStatusText("Saved: $videoName")
            return
        }

        // This only concerns the single-file branch, because the split-part branch has already
        // returned.
        val downloadedFile = downloaded.getOrElse { err ->
            fail(
                track,
                if (downloaded.isMissingFile()) "The bridge lost the file (it probably restarted) - try again"
                else "Transfer failed: ${err.message.orEmpty()}",
            ); queued.remove(track.dedupeKey); return
        }
        var sourceFile = audioFile
        // A null extension from the bridge becomes an empty string, which is replaced further
        // down.
        var extension = downloadedFile.extension.orEmpty()

        // Nothing that is neither sound nor picture gets saved.
        if (!AppUtils.isAudioFile(audioFile)) {
            fail(
                track,
                "The bridge returned ${audioFile.length()} bytes that are not audio or video - " + "nothing was saved",
            )
            queued.remove(track.dedupeKey)
            return
        }
        if (extension.isBlank()) {
            // With no extension reported, the preset decides: "mp4" for video presets and "m4a"
            // otherwise.
            extension = if (settings.preset.video) "mp4" else "m4a"
        }

        // When mp3 was asked for and the conversion fails, the file is kept
        // in its own format.
        var mp3Failure: String? = null
        // The conversion runs only for the mp3 preset when the file is not mp3 already; an mp3
        // from the bridge is saved as it is.
        if (settings.preset == Preset.AUDIO_MP3 &&
            !extension.equals("mp3", ignoreCase = true)
        ) {
            notify(track, "Converting to mp3…")
            val mp3File = File(tempDir, "dl_$jobId.mp3")
            val source = File(tempDir, "dl_$jobId.$extension")
            // The copy gives the converter a file with the real extension; a failed copy is
            // swallowed here, and the result of convertToMp3 decides what happens.
            runCatching { audioFile.copyTo(source, overwrite = true) }
            // Cover: the track's artwork scaled down, else the job's thumbnail.
            val cover = runCatching {
                val thumb = track.artwork
                if (thumb != null) {
                    val scaled = if (thumb.width > 256 || thumb.height > 256) {
                        // For example, 1000×500 artwork gives s = 0.256 and a size of 256×128. For
                        // 3000×5, the height 5 × 0.0853 rounds down to 0 and coerceAtLeast(1)
                        // turns it into 1.
                        val s = 256f / maxOf(thumb.width, thumb.height)
                        Bitmap.createScaledBitmap(
                            thumb, (thumb.width * s).toInt().coerceAtLeast(1),
                            (thumb.height * s).toInt().coerceAtLeast(1), true,
                        )
                    } else thumb
                    ByteArrayOutputStream().use { out ->
                        scaled.compress(Bitmap.CompressFormat.JPEG, 88, out)
                        out.toByteArray()
                    }
                } else null
            }.getOrNull() ?: run {
                val url = result.thumbnail
                if (url.isBlank()) null else runCatching {
                    val conn = (URL(url).openConnection() as HttpURLConnection).apply {
                        connectTimeout = 8_000;readTimeout = 8_000;instanceFollowRedirects = true
                        requestMethod = "GET"
                    }
                    try {
                        if (conn.responseCode !in 200..299) null
                        else conn.inputStream.use { it.readBytes() }.takeIf { it.isNotEmpty() }
                    } finally {
                        conn.disconnect()
                    }
                }.getOrNull()
            }
            val outcome = AppUtils.convertToMp3(
                source, mp3File, track.title, track.artist, track.album, cover,
            )
            source.delete()
            // On failure, sourceFile and extension keep the downloaded file and its own format,
            // and the reason is kept for the notice.
            if (outcome.ok) {
                audioFile.delete()
                sourceFile = mp3File
                extension = "mp3"
            } else {
                mp3Failure = outcome.message
                Log.w(TAG, "the mp3 conversion did not work: $mp3Failure")
            }
        }

        val fileName = "$cleanBase.$extension"
        // saveToMediaLibrary reports nothing back and its errors only reach the log, so the
        // notices below are shown in any case.
        saveToMediaLibrary(sourceFile, track, fileName, extension)
        queued.remove(track.dedupeKey)
        if (mp3Failure == null) {
            notify(track, "Saved ✓", done = true)
            StatusHolder.setStatusText("Saved: $fileName")
        } else {
            // For example, an m4a that could not be converted shows "Saved as M4A - mp3 did not
            // work".
            notify(track, "Saved as ${extension.uppercase(Locale.ROOT)} - mp3 did not work", done = true)
            StatusHolder.setStatusText("Saved: $fileName - mp3 did not work: $mp3Failure")
        }
    }

    private fun fail(track: NowPlaying, msg: String) {
        // Both status fields get the message, after notify has already set the status text.
        Log.e(TAG, msg); notify(track, msg); StatusHolder.setStatus(msg, msg)
    }

    /** A failed transfer whose error says the bridge answered 404. */
    private fun Result<*>.isMissingFile(): Boolean =
        exceptionOrNull()?.message?.contains("404") == true

    /**
     * Every other extension, mp3 included, maps to audio/mpeg.
     */
    private fun mimeFor(extension: String, video: Boolean): String = when (extension.lowercase(Locale.US)) {
        "mp4", "m4v" -> "video/mp4"
        "m4a" -> "audio/mp4"
        "ogg", "opus" -> "audio/ogg"
        "webm" -> if (video) "video/webm" else "audio/webm"
        else -> "audio/mpeg"
    }

    // ----------------------------------------------------------------------
    // Saving
    // ----------------------------------------------------------------------

    private fun saveToMediaLibrary(file: File, track: NowPlaying, displayName: String, extension: String, video: Boolean = settings.preset.video) {
        // Every error inside is logged and swallowed, so a failed save never ends the download
        // coroutine.
        try {
            val resolver = contentResolver
            // The collection follows the current preset, unless the caller saves the sound alone.
            val sdk = Build.VERSION.SDK_INT
            // From API 29 on, the row goes to the "external_primary" volume; older versions use
            // the external content URI.
            val collection = if (sdk >= 29) {
                if (video) MediaStore.Video.Media.getContentUri("external_primary")
                else MediaStore.Audio.Media.getContentUri("external_primary")
            } else {
                if (video) MediaStore.Video.Media.EXTERNAL_CONTENT_URI else MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            val values = ContentValues()
            // These keys are MediaStore column names, written as plain strings.
            values.put("_display_name", displayName)
            values.put("mime_type", mimeFor(extension, video))
            if (video) {
                values.put("album", track.album)
                values.put("artist", track.artist)
                values.put("description", track.title)
            } else {
                values.put("title", track.title)
                values.put("artist", track.artist)
                values.put("album", track.album)
                values.put("is_music", 1)
            }
            if (sdk >= 29) {
                val base = if (video) Environment.DIRECTORY_MOVIES else Environment.DIRECTORY_MUSIC
                // For example, an audio preset with folderName "NorbeRia" stores the file
                // under "Music/NorbeRia".
                values.put("relative_path", "$base/${settings.folderName}")
                // Hidden from other apps until the copy is complete.
                values.put("is_pending", 1)
            }
            // A failed insert returns early, and the source file is kept because the delete step
            // further down is never reached.
            val uri = resolver.insert(collection, values)
            if (uri == null) {
                Log.e(TAG, "MediaStore insert failed")
                return
            }
            val out = resolver.openOutputStream(uri)
            if (out == null) {
                // The row inserted above is removed, so no empty entry stays in the library when
                // no stream can be opened.
                resolver.delete(uri, null, null)
                return
            }
            out.use { output -> FileInputStream(file).use { input -> input.copyTo(output, 8192) } }
            if (sdk >= 29) {
                val done = ContentValues()
                done.put("is_pending", 0)
                // Clearing is_pending makes the finished file visible to other apps only once the
                // copy is complete.
                resolver.update(uri, done, null, null)
            }
            if (sdk < 29) {
                // Before API 29 there is no pending flag, so the library item's path is scanned
                // instead.
                val path = resolver.query(uri, arrayOf("_data"), null, null, null)?.use { if (it.moveToFirst()) it.getString(0) else null }
                if (path != null) MediaScannerConnection.scanFile(this, arrayOf(path), null, null)
            }
            if (settings.prefs.getBoolean("delete_after_transfer", true)) {
                // The source file is deleted only after a successful copy; any earlier return or
                // exception leaves it in place.
                file.delete()
            }
            Log.i(TAG, "saved: ${track.displayName} -> $displayName")
        } catch (e: Throwable) {
            Log.e(TAG, "save failed", e)
        }
    }

    // ----------------------------------------------------------------------
    // Notification
    // ----------------------------------------------------------------------

    private fun createChannel() {
        // Low importance keeps the frequent progress updates silent.
        val channel = NotificationChannel(CHANNEL_ID, "NorbeRia activity", NotificationManager.IMPORTANCE_LOW)
        channel.description = "Shows what NorbeRia is downloading"
        getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
    }

    private fun buildNotification(title: String, text: String = "", done: Boolean = false): Notification {
        // FLAG_IMMUTABLE is required for PendingIntents from API 31 on; request code 0 means every
        // notice reuses and updates the same PendingIntent.
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(title)
            .setContentText(text)
            .setContentIntent(open)
            .setOngoing(!done)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun notify(track: NowPlaying, text: String, done: Boolean = false) {
        // For example, "Yesterday — The Beatles"; when the artist is blank, the title stands
        // alone.
        val title = "${track.title}${if (track.artist.isNotBlank()) " — ${track.artist}" else ""}"
        val notification = buildNotification(title, text, done)
        getSystemService(NotificationManager::class.java)!!.notify(NOTIF_ID, notification)
        // Every notice is mirrored into StatusHolder, so the app's status line follows the
        // notification.
        StatusHolder.setStatusText(text)
    }

    private fun foregroundType(): Int =
        if (Build.VERSION.SDK_INT >= 34) ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE else 0

    // ----------------------------------------------------------------------
    // Filters
    // ----------------------------------------------------------------------

    private fun isBlocked(artist: String): Boolean {
        if (artist.isBlank()) return false
        // The list is comma-separated and compared in lower case; blank items are dropped, so an
        // empty setting blocks nothing.
        val list = settings.prefs.getString("artist_blocklist", "")!!.split(",")
            .map { it.trim().lowercase(Locale.ROOT) }.filter { it.isNotEmpty() }
        val lower = artist.lowercase(Locale.ROOT)
        // This is a substring match: with the list "ab, karaoke", "Karaoke Kings" is blocked and
        // so is "ABBA".
        return list.any { lower.contains(it) }
    }

    /**
     * Embedded mode never keeps files on the bridge, whatever saveLocation holds.
     */
    private fun savesOnTheBridge(): Boolean =
        settings.saveLocation == "bridge" && !settings.isEmbeddedMode

    /** The format the bridge is asked for. */
    private fun bridgePreset(): String {
        // mp3 is converted on the phone, so the bridge sends the original sound.
        return if (settings.preset == Preset.AUDIO_MP3 && !savesOnTheBridge()) "audio_original"
        else settings.preset.key
    }
}

/*
 * Tests the download watcher end to end under Robolectric. The bridge runs as a real child process
 * on a loopback port, and MediaStoreStub stands in for the media library. setUp clears the
 * process-wide singletons, registers the provider and points the app's settings at that test's new
 * bridge in remote mode; tearDown stops the process. Each test feeds tracks to
 * WatcherService.onTrack, StatusHolder.sink or MusicPlayerStub sessions, then polls with waitFor
 * until StatusHolder shows a save or an error. Results are read from the status text, the
 * notification with id 4711, the count of POST /jobs lines in the bridge log, and the library's
 * rows and bytes.
 */
package com.norberia.ytdl.download

import android.app.Notification
import android.app.NotificationManager
import android.content.ContentUris
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import app.media.NowPlaying
import app.media.Settings
import app.playback.StatusHolder
import com.norberia.ytdl.bridge.CookieStore
import com.norberia.ytdl.media.MediaSessionListenerService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.BridgeProcess
import stubs.MediaStoreStub
import stubs.MusicPlayerStub
import java.io.File
import java.net.ServerSocket
import java.time.Duration

/** A track as the bridge's library holds it: an ID3 header, then some bytes. */
internal val SONG = "ID3".toByteArray() + ByteArray(300) { it.toByte() }

/** Idles the main looper (fake time) and lets the IO threads work, until [done] or 40 s real time. */
internal fun waitFor(what: String, done: () -> Boolean) {
    // The deadline uses the wall clock because idleFor only moves Robolectric's fake clock, so the
    // loop ends after 40 s real time however much fake time it has run.
    val end = System.currentTimeMillis() + 40_000
    while (!done()) {
        assertTrue("timed out waiting for $what; status: ${StatusHolder.status} ${StatusHolder.error}", System.currentTimeMillis() < end)
        // Each round moves the main looper 500 ms of fake time on, which runs callbacks posted to
        // the main thread until then. The 20 ms real sleep then gives the background threads time
        // to work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        Thread.sleep(20)
    }
}

/** The rows of the media library's audio collection: title, artist, display name, relative path, bytes. */
internal fun audioLibrary(): List<List<Any>> {
    val resolver = RuntimeEnvironment.getApplication().contentResolver
    val uri = MediaStore.Audio.Media.getContentUri("external_primary")
    val rows = mutableListOf<List<Any>>()
    // The projection order fixes the column indices read below: 0 _id, 1 title, 2 artist, 3
    // display name, 4 relative path and 5 is_pending.
    resolver.query(uri, arrayOf("_id", "title", "artist", "_display_name", "relative_path", "is_pending"), null, null, null)!!.use { c ->
        while (c.moveToNext()) {
            // A row still flagged pending is an insert the app has not finished, so it does not
            // count as a saved track.
            if (c.getInt(5) != 0) continue
            // The bytes are opened through the resolver by row id, which reaches
            // MediaStoreStub.openFile. They are turned into a List so that assertEquals compares
            // rows by content rather than by array identity.
            val bytes = resolver.openInputStream(ContentUris.withAppendedId(uri, c.getLong(0)))!!.use { it.readBytes() }
            rows += listOf(c.getString(1), c.getString(2), c.getString(3), c.getString(4), bytes.toList())
        }
    }
    return rows
}

@RunWith(RobolectricTestRunner::class)
class WatcherDownloadTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * track() tags every NowPlaying with this package. playingSessionOfWatchedAppIsDownloaded
     * relies on it still being watched when watch_all_apps is off.
     */
    private val watchedApp = "com.google.android.apps.youtube.music"
    private lateinit var bridge: BridgeProcess

    @Before
    fun setUp() {
        // These singletons are static and outlive a test, so they are reset here; otherwise one
        // test's settings, sink or status text would carry into the next.
        Settings.instance = null
        StatusHolder.sink = null
        StatusHolder.setStatus("", "")
        WatcherService.isRunning = false
        Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
        // Each test gets its own bridge with a fresh workdir, so its library and its bridge.log
        // (counted by jobs()) start empty.
        bridge = BridgeProcess()
        remoteBridge(bridge.port)
    }

    @After
    fun tearDown() = bridge.stop()

    private fun remoteBridge(port: Int) = Settings.get(app).prefs.edit().putString("bridge_mode", "remote")
        .putString("bridge_host", "127.0.0.1").putInt("bridge_port", port).putBoolean("seen_intro", true).apply()

    /**
     * Only create() runs here, not onStartCommand; a test that needs the StatusHolder sink relies
     * on creation alone to install it.
     */
    private fun startWatcher(): WatcherService = Robolectric.buildService(WatcherService::class.java).create().get()

    /**
     * The defaults (240 s long) together with the 30 s position passed by download and heldBack
     * clear the length and position filters that filtersHoldTracksBack trips on purpose.
     */
    private fun track(title: String, artist: String = "Daft Punk", durationMs: Long = 240_000) =
        NowPlaying(watchedApp, title, artist, "Homework", durationMs, null)

    /** The jobs the bridge has been asked for. */
    private fun jobs(): Int = File(bridge.workdir, "bridge.log").readLines().count { "\"POST /jobs HTTP" in it }

    private fun notificationText(): String = shadowOf(app.getSystemService(NotificationManager::class.java))
        .getNotification(4711).extras.getCharSequence(Notification.EXTRA_TEXT).toString()

    /** Runs one download through onTrack and waits until it has ended (saved or failed). */
    private fun download(watcher: WatcherService, title: String) {
        // The status is cleared first, so the wait below cannot end on the "Saved" left by the
        // previous download.
        StatusHolder.setStatus("", "")
        watcher.onTrack(track(title), true, 30_000)
        waitFor("the download of $title") { StatusHolder.status.startsWith("Saved") || StatusHolder.error.isNotEmpty() }
    }

    @Test
    fun remoteTrackArrivesInTheMediaLibrary() {
        bridge.addToLibrary("Daft Punk - Around the World.mp3", SONG)
        download(startWatcher(), "Around the World")
        assertEquals("Saved: Daft Punk - Around the World.mp3", StatusHolder.status)
        // The saved row takes its title and artist from the "artist - title" file name and lands
        // under Music/NorbeRia with the library file's exact bytes.
        assertEquals(listOf(listOf("Around the World", "Daft Punk", "Daft Punk - Around the World.mp3", "Music/NorbeRia", SONG.toList())), audioLibrary())
    }

    @Test
    fun soundOnlyVideoAndUnconvertedMp3AreSavedAsAudioOfTheirTypeAndLeaveNoTemporaryFiles() {
        // These bytes are shaped like an MP4 header: four size bytes, then the ftyp box with brand
        // isom.
        val mp4 = ByteArray(4) + "ftypisom".toByteArray() + ByteArray(200)
        bridge.addToLibrary("Daft Punk - Burnin.video.mp4", mp4)
        bridge.addToLibrary("Daft Punk - Burnin.audio.m4a", mp4)
        Settings.get(app).prefs.edit().putString("preset", "video_720").apply()
        val watcher = startWatcher()
        download(watcher, "Burnin")
        // With a video preset and a separate audio part in the library, the test expects only the
        // sound to be saved, as .m4a.
        assertEquals("Saved: Daft Punk - Burnin.m4a (sound only)", StatusHolder.status)
        bridge.addToLibrary("Daft Punk - Rollin.m4a", mp4)
        Settings.get(app).prefs.edit().putString("preset", "audio_mp3").apply()
        download(watcher, "Rollin")
        // The library holds only an .m4a here, so with the mp3 preset the test expects it to be
        // kept as m4a, with a note on the status.
        assertTrue(StatusHolder.status, StatusHolder.status.startsWith("Saved: Daft Punk - Rollin.m4a - mp3 did not work"))
        val types = app.contentResolver.query(MediaStore.Audio.Media.getContentUri("external_primary"), arrayOf("_display_name", "mime_type"), null, null, null)!!
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) + " " + c.getString(1) else null }.toList() }
        assertEquals(listOf("Daft Punk - Burnin.m4a audio/mp4", "Daft Punk - Rollin.m4a audio/mp4"), types)
        // The cache must hold no leftover dl_ files after either download.
        assertEquals(emptyList<String>(), app.cacheDir.list()!!.filter { it.startsWith("dl_") })
    }

    @Test
    fun unreachableBridgeAndFailedJobReachTheNotification() {
        val watcher = startWatcher()
        download(watcher, "Da Funk")
        // The bridge's library is empty, so the first download fails on the search.
        assertTrue(notificationText(), notificationText().startsWith("nothing in the library matches \"Daft Punk - Da Funk\""))
        // ServerSocket(0) reserves a free port only until the block closes, which leaves the
        // settings pointing at a port where nothing listens. The test expects that failure to be
        // reported as a too-old bridge of unknown version.
        ServerSocket(0).use { remoteBridge(it.localPort) }
        download(watcher, "Revolution 909")
        assertTrue(notificationText(), notificationText().startsWith("The bridge on the phone is too old (unknown)"))
        // Only the first download reached the bridge, so exactly one job was posted.
        assertEquals(1, jobs())
        assertEquals(emptyList<Any>(), audioLibrary())
    }

    @Test
    fun lostFileIsRescuedByNameAndCookieJobRetriedAfterPush() {
        bridge.addToLibrary("Daft Punk - Teachers [lost].mp3", SONG)
        bridge.addToLibrary("Daft Punk - Fresh [cookies].mp3", SONG)
        // This is a one-line Netscape cookie file with tab-separated fields: domain, subdomains
        // flag, path, secure flag, expiry 0, name SID and value abc.
        val jar = File(app.cacheDir, "cookies.txt").apply { writeText("# Netscape HTTP Cookie File\n.youtube.com\tTRUE\t/\tTRUE\t0\tSID\tabc\n") }
        assertTrue(runBlocking { CookieStore.importJar(app, Uri.fromFile(jar)) } != null)
        val watcher = startWatcher()
        download(watcher, "Teachers")
        assertEquals("Saved: Daft Punk - Teachers.mp3", StatusHolder.status)
        download(watcher, "Fresh")
        assertEquals("Saved: Daft Punk - Fresh.mp3", StatusHolder.status)
        // Two tracks give three jobs, so one of the downloads was posted twice.
        assertEquals(3, jobs())
        assertTrue(File(bridge.workdir, "cookies.txt").readText().contains("SID\tabc"))
        // The rows come back in insert order, because the stub's query has no sort and ids
        // autoincrement.
        assertEquals(listOf("Teachers", "Fresh"), audioLibrary().map { it[0] })
    }

    @Test
    fun playingSessionOfWatchedAppIsDownloaded() {
        bridge.addToLibrary("Daft Punk - Around the World.mp3", SONG)
        Settings.get(app).prefs.edit().putBoolean("watch_all_apps", false).apply()
        // The radio session belongs to another package, so with watch_all_apps off it must be
        // ignored; the single job asserted below proves that.
        MusicPlayerStub("com.example.radio", "Morning News", "Radio One", "", 240_000, 30_000, true)
        MusicPlayerStub(watchedApp, "Around the World", "Daft Punk", "Homework", 240_000, 30_000, true)
        startWatcher()
        // Robolectric does not bind the notification listener on its own, so it is created and
        // connected by hand and then reads the active sessions.
        Robolectric.buildService(MediaSessionListenerService::class.java).create().get().onListenerConnected()
        waitFor("the watched track in the library") { audioLibrary().isNotEmpty() }
        assertEquals(listOf("Around the World"), audioLibrary().map { it[0] })
        assertEquals(1, jobs())
    }

    @Test
    fun filtersHoldTracksBack() {
        val watcher = startWatcher()
        // The sink was cleared in setUp, so its being non-null here means starting the watcher
        // installed it.
        val sink = StatusHolder.sink!!
        bridge.addToLibrary("Daft Punk - Da Funk.mp3", SONG)
        // This first real download sets the job count to 1 and puts Da Funk inside the dedupe
        // window for the case below.
        download(watcher, "Da Funk")
        assertEquals(1, jobs())
        // heldBack publishes one update through the sink, then runs 40 rounds of 100 ms fake time
        // each (4 s in all) with 25 ms real sleeps. It then expects no new job and the status
        // "Detected".
        fun heldBack(case: String, track: NowPlaying, playing: Boolean = true, positionMs: Long = 30_000) {
            sink.publish(track, playing, positionMs)
            repeat(40) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(25) }
            assertEquals(case, 1, jobs())
            assertEquals(case, "Detected", StatusHolder.status)
        }
        heldBack("paused", track("Aerodynamic"), playing = false)
        heldBack("too early in the track", track("Digital Love"), positionMs = 5_000)
        heldBack("too short", track("Intro", durationMs = 45_000))
        // The lower-case entry is expected to hold back the artist "Karaoke Kings".
        Settings.get(app).prefs.edit().putString("artist_blocklist", "karaoke, ").apply()
        heldBack("blocked artist", track("One More Time", artist = "Karaoke Kings"))
        heldBack("downloaded inside the dedupe window", track("Da Funk"))
        Settings.get(app).prefs.edit().putBoolean("auto_download", false).apply()
        heldBack("auto-download off", track("Voyager"))
    }
}

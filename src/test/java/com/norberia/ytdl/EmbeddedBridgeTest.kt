/*
 * Runs the app end to end under Robolectric with the bridge inside the app. The home screen must
 * start the bridge on a free port and then the watcher service. A stub player reports a track, and
 * that track must appear in the audio library. The library system property is cleared after each
 * test so it does not reach other tests.
 */
package com.norberia.ytdl

import app.media.Settings
import app.playback.StatusHolder
import app.ytdlp.BridgeState
import com.norberia.ytdl.download.SONG
import com.norberia.ytdl.download.WatcherService
import com.norberia.ytdl.download.audioLibrary
import com.norberia.ytdl.download.waitFor
import com.norberia.ytdl.media.MediaSessionListenerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import stubs.MediaStoreStub
import stubs.MusicPlayerStub
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class EmbeddedBridgeTest {
    @After
    fun tearDown() {
        System.clearProperty("ytbridge.library")
    }

    @Test
    fun mainActivityStartsTheEmbeddedBridgeWhichDownloadsAWatchedTrack() {
        // Shared singletons are reset so that settings, the status sink and the watcher flag left
        // by earlier tests do not carry over.
        Settings.instance = null
        StatusHolder.sink = null
        WatcherService.isRunning = false
        // Another test may have started the bridge of this JVM already: it starts again on this test's port.
        BridgeState::class.java.getDeclaredField("ready").apply { isAccessible = true }.setBoolean(null, false)
        // Binding port 0 gets a free port from the system; the socket closes right away so the
        // bridge can bind that port.
        val port = ServerSocket(0).use { it.localPort }
        val library = Files.createTempDirectory("library").toFile()
        // The folder named by ytbridge.library gets a file named artist - title that holds the
        // song bytes.
        File(library, "Daft Punk - Around the World.mp3").writeBytes(SONG)
        System.setProperty("ytbridge.library", library.path)
        Robolectric.setupContentProvider(MediaStoreStub::class.java, "media")
        // Setting last_update_check to now keeps the home screen from checking for app updates
        // during the test.
        Settings.get(RuntimeEnvironment.getApplication()).prefs.edit().putInt("embedded_port", port)
            .putBoolean("seen_intro", true).putLong("last_update_check", System.currentTimeMillis()).apply()

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertTrue(ShadowLog.getLogsForTag("NorbeRia").any { it.msg == "the bridge inside the app was started" })
        assertTrue(ShadowLog.getLogsForTag("EmbeddedBridge").any { it.msg.endsWith("127.0.0.1:$port") })

        val started = shadowOf(activity).nextStartedService
        assertEquals(WatcherService::class.java.name, started.component!!.className)
        Robolectric.buildService(WatcherService::class.java, started).create().startCommand(0, 1)
        MusicPlayerStub("com.google.android.apps.youtube.music", "Around the World", "Daft Punk", "Homework", 240_000, 30_000, true)
        Robolectric.buildService(MediaSessionListenerService::class.java).create().get().onListenerConnected()
        waitFor("the track in the library") { audioLibrary().isNotEmpty() }
        assertEquals(listOf("Around the World", "Daft Punk"), audioLibrary().single().take(2))
    }
}

/*
 * Robolectric smoke tests that write one preference, build the main, settings or setup activity,
 * and check that the screen shows the stored value. The preference is written before setup() runs,
 * so the screen reads it while it is created.
 */
package com.norberia.ytdl

import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import app.media.Preset
import app.media.Settings
import com.norberia.ytdl.download.WatcherService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    /**
     * A getter, not a stored value: each access calls Settings.get again, so after reset clears
     * the instance it returns one bound to the cleared prefs.
     */
    private val settings get() = Settings.get(RuntimeEnvironment.getApplication())

    @Before
    fun reset() {
        // Clearing the singleton and the running flag keeps one test's state out of the next; the
        // prefs are then wiped and given the remote mode, seen_intro and a last_update_check of
        // now that every test builds on.
        Settings.instance = null
        WatcherService.isRunning = false
        settings.prefs.edit().clear().putString("bridge_mode", "remote").putBoolean("seen_intro", true)
            .putLong("last_update_check", System.currentTimeMillis()).apply()
    }

    @Test
    fun mainActivityShowsStoredPreset() {
        settings.prefs.edit().putString("preset", "audio_mp3").apply()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.root))
        // The stored key audio_mp3 is expected to select spinner position 2 and show that preset's
        // description.
        assertEquals(2, activity.findViewById<Spinner>(R.id.presetSpinner).selectedItemPosition)
        assertEquals(Preset.AUDIO_MP3.description, activity.findViewById<TextView>(R.id.presetDescription).text.toString())
    }

    @Test
    fun settingsActivityShowsStoredFeedUrl() {
        settings.prefs.edit().putString("custom_feed_url", "http://127.0.0.1:9/version.json").apply()
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        assertNotNull(activity.findViewById(R.id.settingsRoot))
        assertEquals("http://127.0.0.1:9/version.json", activity.findViewById<EditText>(R.id.feedUrl).text.toString())
    }

    @Test
    fun setupActivityShowsStoredFolderName() {
        settings.prefs.edit().putString("folder_name", "Mixes").apply()
        val activity = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        assertEquals("Where to save", activity.findViewById<TextView>(R.id.setupTitle).text.toString())
        assertEquals("Mixes", activity.findViewById<EditText>(R.id.folderName).text.toString())
        // The preview line is built from the stored folder name under Music.
        assertEquals("Files go to Music/Mixes", activity.findViewById<TextView>(R.id.folderPreview).text.toString())
    }
}

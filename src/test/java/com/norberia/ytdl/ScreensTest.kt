package com.norberia.ytdl

import android.widget.Spinner
import app.media.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ScreensTest {
    @Test
    fun mainActivityShowsStoredPreset() {
        val context = RuntimeEnvironment.getApplication()
        Settings.get(context).prefs.edit().putString("preset", "audio_mp3").putBoolean("seen_intro", true).apply()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(2, activity.findViewById<Spinner>(R.id.presetSpinner).selectedItemPosition)
    }
}

/*
 * Robolectric tests for the home screen and the setup wizard. Each test starts from cleared
 * preferences with a remote bridge, the intro marked as seen and an update check dated now. It
 * then drives views by clicking and checks the stored preferences, the texts shown, and the
 * activities, services and dialogs that get started. The helpers idle the main looper after each
 * click, and they drain or poll the recorded starts.
 */
package com.norberia.ytdl

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS
import android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.media.Preset
import app.media.Settings
import com.norberia.ytdl.download.WatcherService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.FeedServer

@RunWith(RobolectricTestRunner::class)
class HomeAndSetupTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Reads through Settings.get on each use, so it follows the fresh instance created after reset
     * clears the singleton.
     */
    private val prefs get() = Settings.get(app).prefs

    @Before
    fun reset() {
        // Clearing the Settings singleton and the watcher flag gives every test fresh state.
        // seen_intro keeps the wizard from starting, and a last_update_check of now holds back the
        // update check.
        Settings.instance = null
        WatcherService.isRunning = false
        prefs.edit().clear().putString("bridge_mode", "remote").putBoolean("seen_intro", true)
            .putLong("last_update_check", System.currentTimeMillis()).apply()
    }

    /**
     * Runs every task queued on the main looper, so clicks and posted updates have taken effect
     * before any assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * Pulls recorded activity starts until none is left, which also empties that queue.
     */
    private fun startedActivities() = generateSequence { shadowOf(app).nextStartedActivity }.toList()

    /**
     * Empties the queues of activity starts, service starts and service stops so that later
     * assertions see only new entries.
     */
    private fun drainStarts() {
        startedActivities()
        while (shadowOf(app).nextStartedService != null) Unit
        while (shadowOf(app).nextStoppedService != null) Unit
    }

    private fun click(activity: android.app.Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Idles the looper and then tests cond every 50 ms, for up to the given seconds, returning
     * false on timeout. This lets results from background threads, such as the feed request,
     * arrive.
     */
    private fun waitFor(seconds: Int, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return true
            Thread.sleep(50)
        }
        return false
    }

    @Test
    fun presetSpinnerStoresChoiceAndResumeShowsStoredOne() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val spinner = controller.get().findViewById<Spinner>(R.id.presetSpinner)
        // Spinner position 4 maps to video_1080; further down, position 1 maps to audio_opus.
        spinner.setSelection(4)
        idle()
        assertEquals("video_1080", prefs.getString("preset", null))
        assertEquals(Preset.VIDEO_1080.description, text(controller.get(), R.id.presetDescription))

        // The preference changes while the activity is paused, so resuming must read it back and
        // move the spinner to match.
        controller.pause()
        prefs.edit().putString("preset", "audio_opus").apply()
        controller.resume()
        idle()
        assertEquals(1, spinner.selectedItemPosition)
        assertEquals(Preset.AUDIO_OPUS.description, text(controller.get(), R.id.presetDescription))
        assertEquals("audio_opus", prefs.getString("preset", null))
    }

    @Test
    fun switchesStoreTheirSettings() {
        val activity = home()
        // Each switch starts checked, and one click must store false; getBoolean's default of true
        // makes a missing key fail the check.
        mapOf(R.id.autostartSwitch to "auto_download", R.id.metadataSwitch to "embed_metadata", R.id.artSwitch to "embed_thumbnail")
            .forEach { (id, key) ->
                assertTrue(activity.findViewById<CompoundButton>(id).isChecked)
                click(activity, id)
                assertFalse(key, prefs.getBoolean(key, true))
            }
    }

    @Test
    fun buttonsStartWhatTheirActionsSay() {
        val activity = home()
        drainStarts()
        val watcher = ComponentName(app, WatcherService::class.java)

        // The cookies button records a watcher stop followed by a watcher start.
        click(activity, R.id.btnCookies)
        assertEquals(watcher, shadowOf(app).nextStoppedService.component)
        assertEquals(watcher, shadowOf(app).nextStartedService.component)
        // btnStartWatcher records only a stop, with no new start.
        click(activity, R.id.btnStartWatcher)
        assertEquals(watcher, shadowOf(app).nextStoppedService.component)
        assertNull(shadowOf(app).nextStartedService)

        click(activity, R.id.btnGrant)
        assertEquals(ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        click(activity, R.id.btnCookiesReset)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, it.action)
            assertEquals("package:" + app.packageName, it.dataString)
        }
        click(activity, R.id.btnFolder)
        assertEquals(ComponentName(app, SettingsActivity::class.java), shadowOf(activity).nextStartedActivity.component)
        click(activity, R.id.btnFolderReset)
        shadowOf(activity).nextStartedActivity.let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://support.example/project", it.dataString)
        }

        click(activity, R.id.btnUpToYtdlp)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById(R.id.pairCode))
    }

    @Test
    fun onResumeStartsWatcherOnlyWhenItDoesNotRun() {
        val activity = home()
        // The first home screen starts the watcher because isRunning is false; the second, with
        // the flag true, starts nothing and shows the watching text.
        assertEquals(ComponentName(app, WatcherService::class.java), shadowOf(app).nextStartedService.component)
        assertEquals("\u25cb Watcher stopped", text(activity, R.id.watchStatus))

        WatcherService.isRunning = true
        val running = home()
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("\u25cf Watching for new tracks", text(running, R.id.watchStatus))
    }

    @Test
    fun updateDialogForNewerFeedOpensApkLinkAndChecksOnceADay() {
        val feed = FeedServer(1000, "9.9")
        try {
            // The feed offers version 9.9; with last_update_check removed, the first home screen
            // checks the custom feed URL and stores the time of the check.
            prefs.edit().remove("last_update_check").putString("custom_feed_url", feed.url()).apply()
            val activity = home()
            assertTrue(prefs.getLong("last_update_check", 0L) > 0L)
            // The dialog depends on a background request, so the test polls for it for up to 60
            // seconds.
            assertTrue("no update dialog", waitFor(60) { ShadowDialog.getLatestDialog() is AlertDialog })
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains("NorbeRia 9.9 is out."))

            drainStarts()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idle()
            shadowOf(activity).nextStartedActivity.let {
                assertEquals(Intent.ACTION_VIEW, it.action)
                assertTrue(it.dataString!!.endsWith("/NorbeRia-9.9.apk"))
            }

            // A second home screen on the same day must not ask the feed again: after a short wait
            // the feed has still seen exactly one request.
            home()
            Thread.sleep(300)
            idle()
            assertEquals(1, feed.requests.get())
        } finally {
            feed.stop()
        }
    }

    @Test
    fun wizardWalkStoresEachChoiceAndSeenIntro() {
        // With seen_intro false the home screen starts SetupActivity, which the test then builds
        // from that intent.
        prefs.edit().putBoolean("seen_intro", false).apply()
        home()
        val setup = ComponentName(app, SetupActivity::class.java)
        val intent = startedActivities().find { it.component == setup }
        assertNotNull(intent)
        val wizard = Robolectric.buildActivity(SetupActivity::class.java, intent).setup().get()
        assertEquals("Step 1 of 4", text(wizard, R.id.setupCounter))
        assertEquals(View.INVISIBLE, wizard.findViewById<View>(R.id.setupBack).visibility)

        // The two save-location buttons store bridge and local; the folder name is trimmed before
        // it is stored.
        click(wizard, R.id.rbBridge)
        assertEquals("bridge", prefs.getString("save_location", null))
        click(wizard, R.id.rbPython)
        assertEquals("local", prefs.getString("save_location", null))
        wizard.findViewById<EditText>(R.id.folderName).setText(" Mixes ")
        assertEquals("Mixes", prefs.getString("folder_name", null))
        assertEquals("Files go to Music/Mixes", text(wizard, R.id.folderPreview))

        click(wizard, R.id.setupNext)
        assertEquals("Format", text(wizard, R.id.setupTitle))
        (wizard.findViewById<RadioGroup>(R.id.formatGroup).getChildAt(4) as RadioButton).performClick()
        // The fifth format button stores video_1080.
        assertEquals("video_1080", prefs.getString("preset", null))
        assertEquals(Preset.VIDEO_1080.description, text(wizard, R.id.formatDescription))

        click(wizard, R.id.setupBack)
        assertEquals("Where to save", text(wizard, R.id.setupTitle))
        // Back on the first step, the preview follows the video preset and shows Movies instead of
        // Music.
        assertEquals("Files go to Movies/Mixes", text(wizard, R.id.folderPreview))
        click(wizard, R.id.setupNext)
        // Two presses of next pass the format step again and reach the access step.
        click(wizard, R.id.setupNext)
        assertEquals("Access", text(wizard, R.id.setupTitle))
        click(wizard, R.id.grantAccessButton)
        assertEquals(ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(wizard).nextStartedActivity.action)
        click(wizard, R.id.batteryButton)
        shadowOf(wizard).nextStartedActivity.let {
            assertEquals(ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, it.action)
            assertEquals("package:" + app.packageName, it.dataString)
        }

        // On the last step, skip is gone and next reads Start. seen_intro stays false until Start
        // is pressed, which stores it and finishes the wizard.
        click(wizard, R.id.setupNext)
        assertEquals("Step 4 of 4", text(wizard, R.id.setupCounter))
        assertEquals(View.GONE, wizard.findViewById<View>(R.id.setupSkip).visibility)
        assertEquals("Start", text(wizard, R.id.setupNext))
        assertEquals("Files are saved on this phone in Movies/Mixes.\nFormat: ${Preset.VIDEO_1080.label}\n${Preset.VIDEO_1080.description}",
            text(wizard, R.id.setupSummary))
        assertFalse(prefs.getBoolean("seen_intro", false))
        click(wizard, R.id.setupNext)
        assertTrue(prefs.getBoolean("seen_intro", false))
        assertTrue(wizard.isFinishing)

        // Now that seen_intro is stored, a new home screen starts no wizard.
        home()
        assertTrue(startedActivities().none { it.component == setup })
    }

    @Test
    fun emptyFolderNameStoresDefaultAndSkipClosesWizard() {
        prefs.edit().putBoolean("seen_intro", false).putString("folder_name", "Old").apply()
        val wizard = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        // A blank folder name stores NorbeRia, and the preview shows it under Music.
        wizard.findViewById<EditText>(R.id.folderName).setText("   ")
        assertEquals("NorbeRia", prefs.getString("folder_name", null))
        assertEquals("Files go to Music/NorbeRia", text(wizard, R.id.folderPreview))

        // Skip also stores seen_intro and finishes the wizard, as Start does.
        click(wizard, R.id.setupSkip)
        assertTrue(prefs.getBoolean("seen_intro", false))
        assertTrue(wizard.isFinishing)
    }
}

/*
 * Robolectric tests that drive SettingsActivity through its controls and check what lands in the
 * prefs, on screen, in toasts, dialogs and started intents. Tests that need a network peer start a
 * stub BridgeProcess or FeedServer and keep it in a field so the After hook stops it. They point
 * the prefs at the stub before opening the activity. Work that finishes off the main thread is
 * awaited with waitFor, and pairingCode builds valid and deliberately broken codes, so pairing is
 * tested without any lookup.
 */
package com.norberia.ytdl

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.media.Settings
import com.google.android.material.materialswitch.MaterialSwitch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import results.ResultCallback
import stubs.BridgeProcess
import stubs.FeedServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class SettingsScreenTest {
    /**
     * Both getters re-read on each access, so after reset clears Settings.instance the next use
     * binds a fresh Settings to the application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Settings.get(app).prefs
    /**
     * Set by startBridge and the feed tests so stop can shut them down even when an assertion
     * fails; null when a test started none.
     */
    private var bridge: BridgeProcess? = null
    private var feed: FeedServer? = null

    @Before
    fun reset() {
        Settings.instance = null
    }

    @After
    fun stop() {
        bridge?.stop()
        feed?.stop()
    }

    private fun remote(port: Int, token: String = "") = prefs.edit().putString("bridge_mode", "remote")
        .putString("bridge_saved_host", "127.0.0.1").putInt("bridge_saved_port", port).putString("bridge_token", token).apply()

    private fun startBridge(token: String = ""): BridgeProcess = BridgeProcess(token).also { bridge = it }

    /**
     * setup() takes the activity through create, start and resume, so its fields are already
     * loaded from prefs when a test reads them.
     */
    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Asserting on performClick's result fails the test when the view has no click listener,
     * instead of silently doing nothing.
     */
    private fun SettingsActivity.click(id: Int) = assertTrue(findViewById<View>(id).performClick())

    private fun SettingsActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls every 50 ms for up to 30 seconds; each round idles the main looper first so callbacks
     * posted by background work run before done is checked, and check throws with the label on
     * timeout.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
        }
    }

    private fun install(pkg: String, label: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply {
        packageName = pkg
        applicationInfo = ApplicationInfo().apply { packageName = pkg; name = label; nonLocalizedLabel = label }
    })

    /**
     * Each child of packagesBox is cast to CheckBox, so any other kind of child view makes this
     * throw.
     */
    private fun boxes(a: SettingsActivity) = (0 until a.packagesBox.childCount).map { a.packagesBox.getChildAt(it) as CheckBox }

    /** A full pairing code as PairingCode.parse reads it: version 1, form 4 (127.0.0.1), port, token, checksum (+ [fix]). */
    private fun pairingCode(port: Int, token: ByteArray, fix: Int = 0): String {
        // For port 8765 the port bytes are 8765 shr 8 = 34 and the low byte 61; with a six-byte
        // token the body is 14 bytes.
        val body = byteArrayOf(1, 4, 127, 0, 0, 1, (port shr 8).toByte(), port.toByte()) + token
        // The checksum byte is the body's sum plus fix, truncated to a byte, so fix = 1 gives a
        // code wrong only in its checksum; the 15 bytes become 120 bits.
        val bits = (body + (body.sum() + fix).toByte()).joinToString("") { (it.toInt() and 0xff).toString(2).padStart(8, '0') }
        // 120 bits pad to (120 + 4) / 5 * 5 = 120, so no zeros are added; each 5-bit group picks
        // one of 32 symbols, giving 24 characters in six dash-joined groups of four.
        return bits.padEnd((bits.length + 4) / 5 * 5, '0').chunked(5)
            .joinToString("") { "0123456789ABCDEFGHJKMNPQRSTVWXYZ"[it.toInt(2)].toString() }.chunked(4).joinToString("-")
    }

    private fun latestDialog(): AlertDialog {
        // Idling first lets a dialog shown by posted work appear; the cast throws if the latest
        // dialog is not an AlertDialog.
        shadowOf(Looper.getMainLooper()).idle()
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    // 1
    @Test
    fun everyFieldIsLoadedAndSaveWritesItBack() {
        remote(1, "tok")
        prefs.edit().putString("folder_name", "Tunes").putString("artist_blocklist", "Nobody")
            .putString("watched_packages", "a.b,c.d").putBoolean("watch_all_apps", false).putBoolean("delete_after_transfer", false)
            .putString("custom_feed_url", "http://127.0.0.1:1/version.json").putString("save_location", "bridge").apply()
        val a = open()
        assertFalse(a.embeddedSwitch.isChecked)
        assertEquals(listOf("127.0.0.1", "1", "tok"), listOf(a.host, a.port, a.token).map { it.text.toString() })
        assertEquals(listOf("Tunes", "Nobody", "a.b,c.d", "http://127.0.0.1:1/version.json"),
            listOf(R.id.folderName, R.id.artistBlocklist, R.id.watchedPackages, R.id.feedUrl).map { a.text(it) })
        assertTrue(a.packagesInput.isEnabled)
        assertFalse(a.watchAllSwitch.isChecked)
        assertFalse(a.findViewById<MaterialSwitch>(R.id.deleteAfterSwitch).isChecked)
        assertTrue(a.findViewById<RadioButton>(R.id.rbBridge).isChecked)

        // The spaces around the port and the feed URL check that save trims them: 8080 and the
        // bare URL are expected back.
        a.port.setText(" 8080 ")
        a.token.setText("t2")
        a.findViewById<EditText>(R.id.folderName).setText("Other")
        a.findViewById<EditText>(R.id.artistBlocklist).setText("X")
        a.packagesInput.setText("e.f")
        a.watchAllSwitch.performClick()
        a.findViewById<MaterialSwitch>(R.id.deleteAfterSwitch).performClick()
        a.feedUrl.setText(" http://127.0.0.1:2/version.json ")
        // Picking rbPython over the stored bridge location is expected to save the location as
        // local.
        a.findViewById<RadioButton>(R.id.rbPython).performClick()
        a.click(R.id.save)

        assertEquals("remote", prefs.getString("bridge_mode", ""))
        assertEquals(8080, prefs.getInt("bridge_saved_port", 0))
        assertEquals("t2", prefs.getString("bridge_token", ""))
        assertEquals("Other", Settings.get(app).folderName)
        assertEquals("X", prefs.getString("artist_blocklist", ""))
        assertEquals("e.f", prefs.getString("watched_packages", ""))
        assertTrue(prefs.getBoolean("watch_all_apps", false))
        assertTrue(prefs.getBoolean("delete_after_transfer", false))
        assertEquals("http://127.0.0.1:2/version.json", prefs.getString("custom_feed_url", ""))
        assertEquals("local", Settings.get(app).saveLocation)
        assertTrue(a.isFinishing)
    }

    // 2
    @Test
    fun slidersStoreSecondsHoursAndMilliseconds() {
        // 30_999 ms shows as progress 30, so the milliseconds are cut down to whole seconds, not
        // rounded.
        prefs.edit().putLong("min_playback_ms", 30_999L).apply()
        val a = open()
        assertEquals(30, a.findViewById<SeekBar>(R.id.playbackSeek).progress)
        // Progress set from code is still expected to write the prefs at once; the playback slider
        // stores seconds times 1000, so 45 becomes 45_000 ms.
        a.findViewById<SeekBar>(R.id.minDurationSeek).progress = 90
        a.findViewById<SeekBar>(R.id.dedupeHoursSeek).progress = 24
        a.findViewById<SeekBar>(R.id.playbackSeek).progress = 45
        assertEquals(90, prefs.getInt("min_duration_sec", 0))
        assertEquals(24, prefs.getInt("dedupe_hours", 0))
        assertEquals(45_000L, prefs.getLong("min_playback_ms", 0L))
        assertEquals(listOf("Minimum track length: 90s", "Skip re-downloading within: 24h", "Start downloading after: 45s of playback"),
            listOf(R.id.minDurationLabel, R.id.dedupeHoursLabel, R.id.playbackLabel).map { a.text(it) })
    }

    // 3
    @Test
    fun watchedAppsListWatchAllSwitchTicksAndRebuild() {
        install("org.example.tubemusic", "Amped Music")
        install("com.spotify.music", "Spotify")
        prefs.edit().putString("watched_packages", "com.spotify.music").apply()
        val a = open()
        assertEquals(listOf("Amped Music\norg.example.tubemusic", "Spotify\ncom.spotify.music"), boxes(a).map { it.text.toString() })
        assertEquals(listOf(false, true), boxes(a).map { it.isChecked })
        // With watch_all_apps unset, the input starts disabled and the hint describes watching
        // everything, so watching all apps is the default.
        assertFalse(a.packagesInput.isEnabled)
        assertTrue(a.packagesHint.text.startsWith("Everything that plays music"))

        a.watchAllSwitch.performClick()
        assertTrue(a.packagesInput.isEnabled)
        assertEquals("Tap the apps you want watched:", a.packagesHint.text.toString())
        boxes(a)[0].performClick()
        // The ticked packages are written to the input in box order, joined with a comma and a
        // space.
        assertEquals("org.example.tubemusic, com.spotify.music", a.packagesInput.text.toString())

        install("com.example.venomplayer", "beat venom")
        a.click(R.id.detectAppsButton)
        // The rebuilt list puts beat venom between Amped Music and Spotify, which is label order
        // ignoring case; each box's tag is its package name.
        assertEquals(listOf("org.example.tubemusic", "com.example.venomplayer", "com.spotify.music"), boxes(a).map { it.tag })
    }

    // 4
    @Test
    fun embeddedSwitchBlanksAndRestoresTheBridgeFields() {
        remote(1, "tok")
        val a = open()
        val fields = listOf<View>(a.host, a.port, a.token, a.findViewById(R.id.rbBridge), a.findViewById(R.id.rbPython))
        // Switching embedded mode on blanks host, port and token and disables them along with both
        // location radios; switching it off refills them from the saved prefs.
        a.embeddedSwitch.performClick()
        assertEquals(listOf("", "", ""), listOf(a.host, a.port, a.token).map { it.text.toString() })
        assertTrue(fields.none { it.isEnabled })
        a.embeddedSwitch.performClick()
        assertEquals(listOf("127.0.0.1", "1", "tok"), listOf(a.host, a.port, a.token).map { it.text.toString() })
        assertTrue(fields.all { it.isEnabled })
    }

    // 5
    @Test
    fun bridgeStatusTestConnectionAndUpdatePushesTheScript() {
        val b = startBridge()
        remote(b.port)
        val a = open()
        val working = "The bridge on the phone is working (version 1.3.11)."
        waitFor("the status") { a.text(R.id.statusText) == working }
        a.click(R.id.finishSetup)
        // The Testing line appears as soon as the button is clicked, before the background test
        // answers.
        assertEquals("Testing 127.0.0.1:${b.port}…", a.text(R.id.statusText))
        waitFor("the test") { a.text(R.id.statusText) == working }

        // syncModePhone pushes the bridge script, and the pushed file in the stub's workdir must
        // carry the same version the status reports.
        a.click(R.id.syncModePhone)
        waitFor("the update") { a.text(R.id.statusText) == "The bridge was updated to 1.3.11." }
        assertTrue(File(b.workdir, "ytbridge.py").readText().contains("BRIDGE_VERSION = \"1.3.11\""))
    }

    // 6
    @Test
    fun cookiesArePickedImportedPushedAndForgotten() {
        val b = startBridge()
        remote(b.port)
        val a = open()
        assertEquals(a.getString(R.string.no_cookies_yet), a.text(R.id.cookiesStatus))
        a.click(R.id.watchForCookies)
        val request = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        assertTrue(request.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.contains("text/plain"))

        val jar = File(Files.createTempDirectory("jar").toFile(), "jar.txt")
        // A Netscape cookie-file header and one tab-separated cookie line make this pass as a
        // cookie jar, unlike the plain notes refused in a later test.
        jar.writeText("# Netscape HTTP Cookie File\n.youtube.com\tTRUE\t/\tTRUE\t0\tSID\tabc\n")
        // The picked file goes back as a file Uri; the import must then push a byte-identical copy
        // to the bridge and show the file name.
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(jar)))
        val pushed = File(b.workdir, "cookies.txt")
        waitFor("the push") { pushed.isFile && ShadowToast.getTextOfLatestToast() == "The cookies were sent to the bridge" }
        assertEquals(jar.readText(), pushed.readText())
        assertEquals("Cookies imported from jar.txt", a.text(R.id.cookiesStatus))

        a.click(R.id.openCookiesList)
        // Forgetting must clear the status, delete the bridge's copy and remove the local copy
        // under filesDir/norberia.
        waitFor("forgetting") { a.text(R.id.cookiesStatus) == a.getString(R.string.no_cookies_yet) && !pushed.exists() }
        assertFalse(File(app.filesDir, "norberia/cookies.txt").exists())
    }

    // 7
    @Test
    fun fullPairingCodeIsStoredAsRemoteBridge() {
        // The stub's token A1B2C3D4E5F6 is, as upper-case hex, the six token bytes packed into the
        // code below.
        val b = startBridge("A1B2C3D4E5F6")
        val a = open()
        a.pairingCode.setText(pairingCode(b.port, byteArrayOf(0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte(), 0xD4.toByte(), 0xE5.toByte(), 0xF6.toByte())))
        // btnHelp applies the typed code: pairing must store remote mode, the endpoint and the hex
        // token, turn the embedded switch off and fill the bridge fields.
        a.click(R.id.btnHelp)
        assertEquals("Paired with the bridge at 127.0.0.1", ShadowToast.getTextOfLatestToast())
        assertFalse(Settings.get(app).isEmbeddedMode)
        assertEquals(kotlin.Pair("127.0.0.1", b.port), Settings.get(app).endpoint)
        assertEquals("A1B2C3D4E5F6", prefs.getString("bridge_token", ""))
        assertFalse(a.embeddedSwitch.isChecked)
        assertEquals(listOf("127.0.0.1", "${b.port}", "A1B2C3D4E5F6"), listOf(a.host, a.port, a.token).map { it.text.toString() })
        a.click(R.id.finishSetup)
        waitFor("the paired bridge") { a.text(R.id.statusText) == "The bridge on the phone is working (version 1.3.11)." }
    }

    // 7: the pairing dialog; only codes refused before any lookup are tried (no online service, no LAN discovery)
    @Test
    fun pairingDialogOpensAndRefusesEmptyAndForeignCodes() {
        val a = open()
        a.click(R.id.connectYtmButton)
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        val status = dialog.findViewById<TextView>(R.id.pairStatus)!!
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(a.getString(R.string.pair_enter_code), status.text.toString())
        // U is not among the 32 symbols pairingCode uses, so this code is refused on its letters,
        // and the dialog must stay open after the positive button.
        dialog.findViewById<EditText>(R.id.pairCode)!!.setText("ABCD-EFGU")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals("That code has a letter that is not in it", status.text.toString())
        assertTrue(dialog.isShowing)
    }

    // 8
    @Test
    fun updateCheckShowsNewerReleaseFromTheFeed() {
        val f = FeedServer(5, "1.1").also { feed = it }
        // The stub's URL is stored as the custom feed so the check asks the stub; its request
        // counter shows the feed was really fetched.
        prefs.edit().putString("custom_feed_url", f.url()).apply()
        val a = open()
        a.click(R.id.importClipboardUrl)
        // importClipboardUrl starts the check: the waiting text is set at once, and the result
        // arrives later from a background request.
        assertEquals("Looking for a newer build…", a.updateLabel.text.toString())
        waitFor("the update check") { a.updateLabel.text.toString() == "NorbeRia 1.1 is available. Open the app's home screen to download it." }
        assertTrue(f.requests.get() >= 1)
    }

    // 8
    @Test
    fun helpDialogTermuxAndDonationButtons() {
        remote(1)
        install("com.termux", "Termux")
        val a = open()
        a.click(R.id.radioHelpBtn)
        val dialog = latestDialog()
        assertEquals(a.getString(R.string.download_help_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // With Termux installed and a remote bridge stored, fixPhoneBridge is expected to be
        // visible and to open the app-details page for com.termux.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.fixPhoneBridge).visibility)
        a.click(R.id.fixPhoneBridge)
        val termux = shadowOf(a).nextStartedActivity
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, termux.action)
        assertEquals(Uri.parse("package:com.termux"), termux.data)
        a.click(R.id.supportButton)
        val donate = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, donate.action)
        assertEquals("https", donate.data!!.scheme)
    }

    // error paths: the pairing field refuses an empty code, a foreign letter (an 8-character code never goes online) and a wrong checksum
    @Test
    fun pairingFieldRefusesEmptyForeignLetterAndWrongChecksum() {
        val a = open()
        // The three codes are empty, one with a U, and a well-formed one whose checksum is off by
        // one; each is applied and the latest toast is collected.
        val toasts = listOf("", "ABCD-EFGU", pairingCode(8765, ByteArray(6) { it.toByte() }, fix = 1)).map {
            a.pairingCode.setText(it)
            a.click(R.id.btnHelp)
            ShadowToast.getTextOfLatestToast()
        }
        assertEquals(listOf(a.getString(R.string.settings_host_invalid), "That code has a letter that is not in it",
            "That code has a letter wrong, or a dash missing"), toasts)
        // No refused code may leave embedded mode, which is on when no bridge mode is stored.
        assertTrue(Settings.get(app).isEmbeddedMode)
        assertTrue(a.embeddedSwitch.isChecked)
    }

    // error path: a picked plain text file is not taken as a cookie jar
    @Test
    fun pickedFileThatIsNotACookieJarIsRefused() {
        val a = open()
        val plain = File(Files.createTempDirectory("plain").toFile(), "notes.txt").apply { writeText("just some notes\n") }
        // Calling the callback directly feeds the plain file in as if it had been picked.
        ResultCallback(a).onActivityResult(Uri.fromFile(plain))
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == a.getString(R.string.cookies_import_failed) }
        assertEquals(a.getString(R.string.no_cookies_yet), a.text(R.id.cookiesStatus))
        assertFalse(File(app.filesDir, "norberia/cookies.txt").exists())
        assertEquals("", prefs.getString("cookies_file_name", ""))
    }

    // error path: a feed whose versionCode is not newer than the installed one
    @Test
    fun updateCheckOnAFeedThatIsNotNewerSaysNewest() {
        feed = FeedServer(1, "1.0")
        prefs.edit().putString("custom_feed_url", feed!!.url()).apply()
        val a = open()
        a.click(R.id.importClipboardUrl)
        waitFor("the update check") { a.updateLabel.text.toString() == "You are on the newest build (1.0)." }
    }
}

/*
 * Handles clicks on the settings screen by branching on an integer action code fixed at
 * construction, so one listener class serves every button. Each branch works directly on the
 * SettingsActivity's views, settings and result launcher. Slower work (forgetting cookies, the
 * update check, online pairing) runs as a task class launched on the activity's lifecycleScope,
 * which ties it to the activity's lifecycle. Any code without its own branch, including negatives,
 * runs the pairing branch, which chooses between online resolution and parsing a full pairing
 * string.
 */
package app.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.util.AppUtils.showHostDialog
import com.norberia.ytdl.R
import com.norberia.ytdl.SettingsActivity
import com.norberia.ytdl.audio.LameEncoder
import com.norberia.ytdl.bridge.PairCode
import com.norberia.ytdl.bridge.PairingCode
import kotlin.math.sin
import kotlinx.coroutines.launch

class SettingsClickListener(private val activity: SettingsActivity, private val action: Int) : View.OnClickListener {
    override fun onClick(view: android.view.View) {
        val a = activity
        when (action) {
            0 -> {
                a.populatePackages(a.watchAllSwitch.isChecked)
            }
            1 -> {
                // startActivity throws when no app can handle the view intent; the catch turns
                // that into a short toast instead of a crash.
                try {
                    a.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://ko-fi.com/examplemaker")))
                } catch (e: Exception) {
                    android.widget.Toast.makeText(a, "Could not open the link", android.widget.Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                // getPackageInfo throws when the package is absent, so a call that succeeds serves
                // as the installed check.
                val installed = runCatching {
                    a.packageManager.getPackageInfo("com.termux", 0)
                }.isSuccess
                if (!installed) {
                    android.widget.Toast.makeText(a, "Termux is not installed on this phone", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    runCatching {
                        // Opens the system app-details screen for that package; this launch is
                        // wrapped too, because the intent can still fail to resolve.
                        a.startActivity(Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.fromParts("package", "com.termux", null)))
                    }.onFailure {
                        android.widget.Toast.makeText(a, "Could not open Termux's settings", android.widget.Toast.LENGTH_SHORT).show()
                    }
                }
            }
            3 -> showHostDialog(a)
            4 -> {
                // The launcher takes an array of accepted MIME types; the broad wildcards keep
                // files with loosely reported types selectable.
                val types = arrayOf("text/plain", "application/octet-stream", "text/*", "*/*")
                a.resultLauncher.launch(types)
            }
            5 -> {
                a.lifecycleScope.launch {
                    ForgetCookiesTask(a).run()
                }
            }
            6 -> {
                val result = LameEncoder
                val label = if (!result.available()) {
                    "The encoder did not load: " + result.loadError()
                } else {
                    // One second of a 440 Hz tone, interleaved stereo
                    val samples = ShortArray(2 * 1 * 44100)
                    // At i = 25 the phase is about 1.567 rad, so sin is near 1 and the sample is
                    // about 12000, well inside the Short range.
                    for (i in 0 until 44100) {
                        val sample = (sin(2.0 * Math.PI * 440.0 * i / 44100) * 12000.0).toInt().toShort()
                        val idx = 2 * i
                        samples[idx] = sample
                        samples[idx + 1] = sample
                    }
                    runCatching {
                        val lame = LameEncoder
                        // A null from open gets its own message rather than being treated as an
                        // exception.
                        val encoder = lame.open(44100, 2, 128, "Test", "NorbeRia", "Test")
                        if (encoder == null) {
                            "The encoder refused to start"
                        } else {
                            // Tag, encoded frames and the finish flush each return their own byte
                            // array, so their sizes are summed; close runs however the three end.
                            val bytes = try {
                                encoder.tag().size + encoder.encode(samples, samples.size).size + encoder.finish().size
                            } finally {
                                encoder.close()
                            }
                            if (bytes < 1024) {
                                "The encoder produced only $bytes bytes - something is wrong with it"
                            } else {
                                "The encoder works: $bytes bytes of mp3 from one second of sound"
                            }
                        }
                    }.getOrElse {
                        "The encoder failed: ${it.javaClass.simpleName}: ${it.message}"
                    }
                }
                // Every outcome above, including a failed load and any thrown exception, ends up
                // in label, so one dialog reports them all.
                AlertDialog.Builder(a)
                    .setTitle(R.string.encoder_test_title)
                    .setMessage(label)
                    .setPositiveButton("Close", null)
                    .show()
            }
            7 -> {
                AlertDialog.Builder(a)
                    .setTitle(R.string.download_help_title)
                    .setMessage(R.string.download_help_message)
                    .setPositiveButton("Close", null)
                    .show()
            }
            8 -> {
                // Set before launching so feedback appears at once; CheckUpdateTask later
                // overwrites this text.
                a.updateLabel.text = "Looking for a newer build…"
                a.lifecycleScope.launch {
                    CheckUpdateTask(a).run()
                }
            }
            else -> {
                // Trimming first means input of only spaces counts as empty.
                val raw = a.pairingCode.text.toString().trim()
                if (raw.isEmpty()) {
                    android.widget.Toast.makeText(a, R.string.settings_host_invalid, android.widget.Toast.LENGTH_SHORT).show()
                    return
                }
                // A rejected code becomes null, which sends the input to the full-string parser
                // below instead of failing here.
                val code = try {
                    PairCode.INSTANCE.normalize(raw)
                } catch (e: IllegalArgumentException) {
                    null
                }
                // An eight-character code is resolved online; anything else is parsed as a full pairing string
                if (code != null && code.length == 8) {
                    // The text fields and switch are updated by ApplyPairingTask only once
                    // resolution finishes.
                    a.lifecycleScope.launch {
                        ApplyPairingTask(code, a).run()
                    }
                } else {
                    try {
                        val parsed = PairingCode.parse(raw)
                        a.settings.setBridgeHost(parsed.host)
                        a.settings.setBridgePort(parsed.port)
                        a.settings.setBridgeToken(parsed.token)
                        a.settings.setBridgeScheme(parsed.scheme)
                        a.settings.setBridgePath(parsed.path)
                        a.settings.setBridgeMode("remote")
                        a.host.setText(parsed.host)
                        a.port.setText(parsed.port.toString())
                        a.token.setText(parsed.token)
                        // Turning the embedded switch off and calling updateBridgeFields keeps the
                        // visible fields in step with the remote mode just saved.
                        a.embeddedSwitch.isChecked = false
                        a.updateBridgeFields()
                        android.widget.Toast.makeText(a, a.getString(R.string.settings_paired_ok, parsed.host), android.widget.Toast.LENGTH_LONG).show()
                    } catch (e: IllegalArgumentException) {
                        // The exception's own message is shown when present; the generic
                        // invalid-host string is used only when it has none.
                        android.widget.Toast.makeText(a, e.message ?: a.getString(R.string.settings_host_invalid), android.widget.Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }
}

package app.settings

import android.app.Activity
import android.os.Environment
import android.widget.TextView
import app.media.Settings
import com.norberia.ytdl.bridge.BridgeVersion
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.util.concurrent.TimeUnit

internal class BridgeUpdater(
    private val activity: Activity,
    private val statusView: TextView,
    private val settings: Settings,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) = run()

    suspend fun run() {
        var latest = BridgeHelper.fetchBridgeVersion(activity)
        if (latest == null) {
            // Fall back to the newest script found at the bridge URLs.
            var best: Pair<String, String>? = null
            for (source in BridgeVersion.INSTANCE.getBRIDGE_URLS()) {
                try {
                    val request = Request.Builder().url(source).get().build()
                    val httpClient = OkHttpClient.Builder().readTimeout(30L, TimeUnit.SECONDS).build()
                    withContext(Dispatchers.IO) { httpClient.newCall(request).execute() }.use { response ->
                        if (response.isSuccessful) {
                            val text = response.body?.string() ?: ""
                            val versionMatch = Regex("""^BRIDGE_VERSION = "([^"]+)"""",
                                RegexOption.MULTILINE).find(text)
                            if (versionMatch != null) {
                                val foundVersion = versionMatch.groupValues[1]
                                if (best == null ||
                                    BridgeHelper.compareVersions(foundVersion, best!!.first) > 0
                                ) {
                                    best = Pair(foundVersion, text)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
            latest = best
        }
        if (latest == null) {
            statusView.text = "Could not download a newer bridge - is this phone online?"
            return
        }
        val requestClient = BridgeHelper.createClient(settings)

        // Ask the phone which bridge version it runs
        val text = requestClient.bridgeVersion().getOrNull()
        if (!BridgeVersion.INSTANCE.canSelfUpdate(text)) {
            statusView.text =
                "The bridge on the phone is " + (text ?: "not answering") +
                    " and is too old to update itself.\n\n" + BridgeVersion.INSTANCE.installHint()
            return
        }

        statusView.text = "Pushing bridge " + latest.first + " to the phone…"
        var scriptBody = latest.second
        val resp = requestClient.updateBridge(scriptBody)

        if (resp.isSuccess) {
            statusView.text = resp.getOrNull() ?: "The bridge was updated."
            return
        }

        // can't update? manual way
        val scriptBytes = scriptBody.toByteArray(Charsets.UTF_8)
        var downloadsPath =
            try {
                if (BridgeHelper.saveToDownloads(activity, "ytbridge.py", scriptBytes)) {
                    val setup = "#!/data/data/com.termux/files/usr/bin/bash\nset -e\nHERE=\"\$(dirname \"\$0\")\"\nmkdir -p \"\$HOME/norberia/bin\" \"\$HOME/norberia/downloads\"\ncp \"\$HERE/ytbridge.py\" \"\$HOME/norberia/bin/ytbridge.py\"\nchmod +x \"\$HOME/norberia/bin/ytbridge.py\"\npkg install -y python ffmpeg curl >/dev/null 2>&1 || true\npython -m pip install -U -q yt-dlp --break-system-packages || true\nfor proc in /proc/[0-9]*; do if grep -qa ytbridge.py \"\$proc/cmdline\" 2>/dev/null; then kill \"\${proc#/proc/}\" 2>/dev/null || true; fi; done\nsleep 1\nnohup python \"\$HOME/norberia/bin/ytbridge.py\" --port \"\${YTBRIDGE_PORT:-8765}\" --workdir \"\$HOME/norberia/downloads\" > \"\$HOME/norberia/bridge.log\" 2>&1 &\necho \"bridge started\"\n"
                    val setupBytes = setup.toByteArray(Charsets.UTF_8)
                    if (BridgeHelper.saveToDownloads(activity, "setup.sh", setupBytes)) {
                        File(
                            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            "norberia",
                        ).absolutePath
                    } else {
                        null
                    }
                } else {
                    null
                }
            } catch (e: Exception) {
                null
            }
        statusView.text =
            if (downloadsPath != null) {
                "The bridge on the phone is not answering.\n\nPaste this into Termux:\n\nbash ${downloadsPath}/setup.sh"
            } else {
                "The bridge on the phone is not answering.\n\n${BridgeVersion.INSTANCE.installHint()}"
            }
    }
}

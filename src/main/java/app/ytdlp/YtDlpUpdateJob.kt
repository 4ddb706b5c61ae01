/*
 * Updates the embedded yt-dlp when PyPI has a newer version. It compares the installed version
 * with the latest one, makes sure the wheel is on disk, unpacks it into a fresh site directory and
 * points the Python module at that directory. It returns the new version, or null when nothing
 * changed or a step failed.
 */
package app.ytdlp

import android.content.Context
import android.util.Log
import com.chaquo.python.Python
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class YtDlpUpdateJob(private val context: Context) {
    suspend fun run(): String? {
        return runCatching {
            val latest = withContext(Dispatchers.IO) { fetchLatestVersion() } ?: return null
            BridgeState.ready
            if (!YtDlpInstaller.isOlderVersion(BridgeState.installedVersion(), latest)) return null

            val root = File(context.filesDir, "ytdlp").apply { if (!exists()) mkdirs() }
            val wheel = File(root, "yt_dlp-$latest.whl")
            // A wheel smaller than 100,000 bytes is treated as incomplete and downloaded again.
            if (!wheel.exists() || wheel.length() < 100_000L) {
                val url = YtDlpInstaller.findWheelUrl(latest) ?: return null
                YtDlpInstaller.downloadFile(wheel, url)
            }
            // The old site contents are deleted so files from an earlier version don't mix with
            // the new ones.
            val dir = File(root, "site").apply { if (exists()) deleteRecursively() }
            YtDlpInstaller.extractZip(wheel, dir)

            val ready = BridgeState.ready
            runCatching {
                Python.getInstance().getModule("norberia_embedded").callAttr("use_ytdlp", dir.absolutePath)
            }.onFailure { Log.w("EmbeddedBridge", "the newer yt-dlp could not be used", it) }.getOrElse { return null }
            Log.i(YtDlpInstaller.TAG, "yt-dlp is now $latest")
            latest
        }.getOrElse { Log.w(YtDlpInstaller.TAG, "yt-dlp could not be updated", it); null }
    }
}

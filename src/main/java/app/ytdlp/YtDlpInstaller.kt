/*
 * Helpers for installing yt-dlp: downloading a file over HTTP, unpacking a zip into a directory,
 * finding the wheel address on PyPI and comparing versions. updateYtDlp runs YtDlpUpdateJob on the
 * IO dispatcher, and that job calls the other helpers in order: version check, wheel lookup,
 * download, extract.
 */
package app.ytdlp

import android.content.Context
import android.util.Log
import app.util.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.zip.ZipInputStream

object YtDlpInstaller {
    @Throws(IOException::class)
    fun downloadFile(destination: File, url: String) {
        val connection = URL(url).openConnection() as HttpURLConnection
        // Connecting may wait 20 s and each read 120 s; a timeout reaches the caller as an
        // IOException.
        connection.connectTimeout = 20_000
        connection.readTimeout = 120_000
        connection.instanceFollowRedirects = true
        try {
            connection.inputStream.use { input ->
                destination.outputStream().use { output -> AppUtils.copyStream(input, output, 8192) }
            }
        } finally {
            connection.disconnect()
        }
    }

    @Throws(IOException::class)
    fun extractZip(archive: File, destination: File) {
        if (!destination.exists()) destination.mkdirs()
        // The canonical root is what the containment check compares against, so ".." segments in
        // entry names are resolved before the comparison.
        val root = destination.canonicalFile
        ZipInputStream(BufferedInputStream(FileInputStream(archive))).use { zip ->
            while (true) {
                val entry = zip.nextEntry ?: break
                // entry.name is taken relative to destination; with root /a/site, "../x" resolves
                // to /a/x, which fails the prefix test.
                val out = File(destination, entry.name)
                // Entries resolving outside the destination are skipped.
                val inside = out.canonicalFile.path.startsWith(root.path)
                if (!inside) {
                    zip.closeEntry()
                    continue
                }
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { output -> AppUtils.copyStream(zip, output, 8192) }
                }
                zip.closeEntry()
            }
        }
    }

    fun findWheelUrl(version: String): String? = runCatching {
        val meta = JSONObject(URL("https://pypi.org/pypi/yt-dlp/$version/json").readText())
        // A missing urls array, or any network or JSON error, gives null, and errors are logged;
        // the first bdist_wheel entry wins.
        val files = meta.optJSONArray("urls") ?: return null
        (0 until files.length())
            .asSequence()
            .map(files::getJSONObject)
            .firstOrNull { it.optString("packagetype") == "bdist_wheel" }
            ?.optString("url")
    }.onFailure { Log.w(TAG, "the download address for yt-dlp could not be found", it) }.getOrNull()

    @Suppress("SameParameterValue")
    suspend fun updateYtDlp(context: Context): String? = withContext(Dispatchers.IO) { YtDlpUpdateJob(context).run() }

    fun isOlderVersion(current: String, latest: String): Boolean {
        val currentParts = parseVersion(current) ?: return false
        val latestParts = parseVersion(latest) ?: return false
        // Compares major, then minor, then patch: 2023.1.2 against 2023.3.6 is negative, so true;
        // a version that can't be parsed gives false.
        val result = compareValuesBy(currentParts, latestParts, { it.first }, { it.second }, { it.third })
        return result < 0
    }

    fun parseVersion(version: String): Triple<Int, Int, Int>? {
        // Takes the first three digit runs anywhere in the string, so "2024.08.06" gives (2024, 8,
        // 6), and any later parts are ignored.
        val parts = Regex("""\d+""").findAll(version).map { it.value.toInt() }.toList()
        return if (parts.size < 3) null else Triple(parts[0], parts[1], parts[2])
    }

    const val TAG = "YtDlpUpdater"
}

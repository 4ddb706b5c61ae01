package app.ytdlp

import android.util.Log
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/** The newest yt-dlp version on PyPI, or null when it cannot be read. */
fun fetchLatestVersion(): String? = runCatching {
    val connection = URL("https://pypi.org/pypi/yt-dlp/json").openConnection() as HttpURLConnection
    connection.connectTimeout = 20_000
    connection.readTimeout = 20_000
    try {
        JSONObject(connection.inputStream.bufferedReader().use { it.readText() }).getJSONObject("info").getString("version")
    } finally {
        connection.disconnect()
    }
}.onFailure { Log.w(YtDlpInstaller.TAG, "the latest yt-dlp version could not be read", it) }.getOrNull()

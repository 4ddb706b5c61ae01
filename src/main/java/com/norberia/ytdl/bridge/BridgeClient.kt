/*
 * Talks to the download bridge over HTTP at scheme://host:port[/path]: version, health, download
 * jobs and their files, self-update and the cookie jar. Every call runs on the IO dispatcher and
 * returns a Result; an answer other than 2xx fails with "HTTP <code>" in its message. A non-empty
 * token goes with every request in the X-Bridge-Token header.
 */
package com.norberia.ytdl.bridge

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.URLDecoder
import java.util.concurrent.TimeUnit

class BridgeClient(
    private val host: String,
    private val port: Int,
    private val token: String,
    private val scheme: String,
    private val path: String,
) {
    companion object {
        private const val TOKEN_HEADER = "X-Bridge-Token"
        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val TEXT = "text/plain; charset=utf-8".toMediaType()
        private val http: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build()
    }

    /** The bridge's own version, for example "1.3.11". */
    suspend fun bridgeVersion(): Result<String> = io {
        call(get(url("version"))) { json(it).getString("version") }
    }

    /**
     * The health JSON as the bridge sent it (see BridgeHealth). A non-blank [minYtDlp] asks the
     * bridge to measure its yt-dlp against that version instead of its own minimum.
     */
    suspend fun health(minYtDlp: String): Result<String> = io {
        val query = if (minYtDlp.isBlank()) emptyMap() else mapOf("min" to minYtDlp)
        call(get(url("health", query = query))) { it.body?.string().orEmpty() }
    }

    /** Starts a download job and returns its id. */
    suspend fun startJob(
        query: String, title: String, artist: String, format: String, maxHeight: Int,
        embedMeta: Boolean, embedThumb: Boolean, durationSec: Long, keep: String,
    ): Result<String> = io {
        val body = JSONObject()
            .put("query", query).put("title", title).put("artist", artist).put("format", format)
            .put("max_height", maxHeight).put("embed_meta", embedMeta).put("embed_thumb", embedThumb)
            .put("duration_sec", durationSec).put("keep", keep)
        call(send(url("jobs"), body.toString().toRequestBody(JSON))) { json(it).getString("id") }
    }

    suspend fun jobStatus(jobId: String): Result<JobStatus> = io {
        call(get(url("jobs", jobId))) {
            val o = json(it)
            JobStatus(
                id = o.optString("id", jobId),
                status = o.optString("status"),
                percent = o.optInt("percent"),
                title = o.optString("title"),
                artist = o.optString("artist"),
                error = o.optString("error"),
                hasFile = o.optBoolean("has_file"),
                parts = o.optBoolean("parts"),
                savedAt = o.optString("saved_at"),
                audioExt = o.optString("audio_ext"),
                thumbnail = o.optString("thumbnail"),
                note = o.optString("note"),
                needsCookies = o.optBoolean("needs_cookies"),
            )
        }
    }

    /** The job's finished file, written to [dest]. */
    suspend fun downloadFile(jobId: String, dest: File): Result<DownloadedFile> =
        download(dest, "jobs", jobId, "file")

    /** A file the bridge finds by its "artist - title" [name], for a job it no longer knows. */
    suspend fun downloadByName(name: String, dest: File): Result<DownloadedFile> =
        download(dest, "file", query = mapOf("name" to name))

    /** One part ("video" or "audio") of a job whose picture and sound come apart. */
    suspend fun downloadFilePart(jobId: String, part: String, dest: File): Result<DownloadedFile> =
        download(dest, "jobs", jobId, "part", part)

    /** Hands the bridge a new script to run; the answer is the bridge's message. */
    suspend fun updateBridge(script: String): Result<String> = io {
        call(send(url("update"), script.toRequestBody(TEXT))) {
            json(it).optString("message").ifBlank { "The bridge was updated." }
        }
    }

    /** Sends the Netscape cookie jar [text] for the bridge to use. */
    suspend fun pushCookies(text: String): Result<Unit> = io {
        call(send(url("cookies"), text.toRequestBody(TEXT))) { }
    }

    /** Asks the bridge to delete its copy of the cookie jar. */
    suspend fun clearCookies(): Result<Unit> = io {
        call(send(url("cookies"), null, "DELETE")) { }
    }

    private suspend fun <T> io(block: () -> T): Result<T> = withContext(Dispatchers.IO) { runCatching(block) }

    private fun url(vararg segments: String, query: Map<String, String> = emptyMap()): HttpUrl {
        val builder = HttpUrl.Builder().scheme(scheme).host(host).port(port)
        if (path.isNotBlank()) builder.addPathSegments(path.trim('/'))
        segments.forEach { builder.addPathSegment(it) }
        query.forEach { (k, v) -> builder.addQueryParameter(k, v) }
        return builder.build()
    }

    private fun get(url: HttpUrl): Request = send(url, null, "GET")

    private fun send(url: HttpUrl, body: RequestBody?, method: String = "POST"): Request =
        Request.Builder().url(url).method(method, body)
            .apply { if (token.isNotEmpty()) header(TOKEN_HEADER, token) }
            .build()

    private fun <T> call(request: Request, read: (Response) -> T): T =
        http.newCall(request).execute().use { response ->
            if (!response.isSuccessful) {
                val why = runCatching { response.body?.string().orEmpty() }.getOrDefault("").take(200)
                throw IOException("HTTP ${response.code} from the bridge: $why")
            }
            read(response)
        }

    private fun json(response: Response) = JSONObject(response.body?.string().orEmpty())

    private suspend fun download(
        dest: File, vararg segments: String, query: Map<String, String> = emptyMap(),
    ): Result<DownloadedFile> = io {
        call(get(url(*segments, query = query))) { response ->
            dest.parentFile?.mkdirs()
            dest.outputStream().use { out -> response.body!!.byteStream().copyTo(out) }
            DownloadedFile(dest, serverName(response))
        }
    }

    /** The file name from X-File-Name, else from Content-Disposition, else empty. */
    private fun serverName(response: Response): String {
        response.header("X-File-Name")?.let { return URLDecoder.decode(it, "UTF-8") }
        val disposition = response.header("Content-Disposition").orEmpty()
        return Regex("""filename="?([^";]+)"?""").find(disposition)?.groupValues?.get(1).orEmpty()
    }
}

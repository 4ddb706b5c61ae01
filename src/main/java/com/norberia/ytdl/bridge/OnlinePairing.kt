/*
 * Turns a pairing code into the scheme, host, port, path and token of the program holding it by
 * posting the code to each listed service in turn. resolve checks the code on the IO dispatcher
 * and hands each service to ask, which sends JSON and reads url and key from a 200 reply. fromUrl
 * then splits that url into an Answer. Every failure becomes null.
 */
package com.norberia.ytdl.bridge

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

/**
 * Online pairing.
 *
 * A pairing service answers a pairing code with the address and token of
 * the program that holds that code.
 */
object OnlinePairing {

    private const val TAG = "OnlinePairing"

    /**
     * The services that answer "which address belongs to this code?".
     * They are tried in order, and the first usable answer wins.
     */
    val SERVICES: List<String> = listOf(
        "https://pairing.example/api/paird/pair"
    )

    /** What a service tells us about one code. */
    data class Answer(
        val host: String,
        val port: Int,
        val token: String,
        val scheme: String,
        val path: String
    )

    /**
     * Asks the services for [code] and returns the first usable answer:
     * `{"url": "http[s]://host/path", "key": "…"}`.
     * `null` when the code is not valid, nobody knows the code, no service
     * can be reached, or the answer cannot be used.
     */
    suspend fun resolve(code: String): Answer? = withContext(Dispatchers.IO) {
        // A code that normalize rejects by throwing, or maps to null or to anything but 8
        // characters, ends the search before any network call.
        val clean = runCatching { PairCode.INSTANCE.normalize(code) }.getOrNull() ?: return@withContext null
        if (clean.length != 8) return@withContext null
        for (service in SERVICES) {
            val answer = try {
                ask(service, clean)
            } catch (t: Throwable) {
                Log.i(TAG, "the pairing service did not answer: ${t.message}")
                // A thrown error only skips to the next service; a null answer also falls through
                // to the next one.
                continue
            }
            if (answer != null) {
                Log.i(TAG, "the pairing service knows $clean: ${answer.scheme}://${answer.host}")
                return@withContext answer
            }
        }
        null
    }

    /**
     * Asks one service. A `200` whose `{"url","key"}` answer cannot be
     * used is treated as no answer.
     */
    private fun ask(service: String, code: String): Answer? {
        val conn = URL(service).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = "POST"   // POST: the code never stands in the URL
            conn.doOutput = true
            conn.connectTimeout = 8000
            conn.readTimeout = 8000
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            conn.setRequestProperty("Accept", "application/json")
            conn.outputStream.use {
                it.write(JSONObject().put("code", code).toString().toByteArray(Charsets.UTF_8))
            }
            val status = conn.responseCode
            // The body is read for every status so it can be logged. On a non-2xx reply
            // errorStream may be null, which gives an empty body.
            val body = (if (status in 200..299) conn.inputStream else conn.errorStream)
                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
            // A 404 returns null without logging. Any other status but 200, including 201 to 299,
            // is logged and also gives null.
            if (status == 404) return null
            if (status != 200) {
                Log.i(TAG, "the service answered $status: $body")
                return null
            }
            val answer = JSONObject(body)
            val url = answer.optString("url")
            val key = answer.optString("key")
            if (url.isBlank()) return null
            if (key.isBlank()) return null
            return fromUrl(url, key)
        } finally {
            conn.disconnect()
        }
    }

    /** An address like `https://host[:port]/path` in parts. */
    internal fun fromUrl(url: String, token: String): Answer? = try {
        val u = URL(url)
        val scheme = u.protocol.lowercase()
        val port = if (u.port > 0) u.port else if (scheme == "https") 443 else 80
        // The path loses its slashes at both ends, so /a/b/ becomes a/b and an empty path stays
        // empty.
        Answer(u.host, port, token, scheme, u.path.orEmpty().trim('/'))
    } catch (t: Throwable) {
        Log.w(TAG, "the service gave an address that cannot be used: $url", t)
        null
    }
}

/*
 * Keeps one cookie jar file in app storage: importJar copies a user-picked document there after a
 * format check, jarText reads it back, sendToBridge pushes its text through a client, and forget
 * deletes it. The picked file's name is kept in settings under cookies_file_name, and forget
 * clears it to empty.
 */
package com.norberia.ytdl.bridge

import android.content.Context
import android.net.Uri
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.media.Settings
import java.io.File

/**
 * The app's own copy of its cookie jar.
 *
 */
object CookieStore {
    private const val TAG = "CookieStore"

    private fun jarFile(context: Context): File = File(File(context.filesDir, "norberia"), "cookies.txt")

    fun hasJar(context: Context): Boolean = jarFile(context).isFile

    suspend fun importJar(context: Context, source: Uri): File? = withContext(Dispatchers.IO) {
        try {
            // The whole document is read as UTF-8; a null stream ends the import with null.
            val text = context.contentResolver.openInputStream(source)?.use { String(it.readBytes(), Charsets.UTF_8) }
                ?: return@withContext null
            if (!looksLikeAJar(text)) {
                Log.w(TAG, "the file that was chosen is not a cookie jar")
                return@withContext null
            }
            val target = jarFile(context)
            target.parentFile?.mkdirs()
            target.writeText(text, Charsets.UTF_8)
            // Clears read access for everyone, then grants it to the owner only; failures here are
            // ignored.
            try { target.setReadable(false, false); target.setReadable(true, true) } catch (_: Exception) {}
            // Keeps only the part after the last slash, so a segment Download/my.txt is stored as
            // my.txt.
            val name = source.lastPathSegment?.substringAfterLast('/') ?: "cookies.txt"
            Settings.get(context).prefs.edit().putString("cookies_file_name", name.trim()).apply()
            Log.i(TAG, "a cookie jar was chosen and is now in the app's storage")
            target
        } catch (e: Throwable) {
            Log.w(TAG, "the cookie jar could not be read", e)
            null
        }
    }

    suspend fun jarText(context: Context): String? = withContext(Dispatchers.IO) {
        val f = jarFile(context)
        if (f.isFile) runCatching { f.readText(Charsets.UTF_8) }.getOrNull() else null
    }


    fun looksLikeAJar(text: String): Boolean {
        if (text.contains("Netscape HTTP Cookie File")) return true
        val lines = text.lines()
        if (lines.isEmpty()) return false
        // Without the header, a jar is accepted only if some line, ignoring leading spaces, starts
        // with #HttpOnly_.
        val startsWithHash = lines.any { it.trimStart().startsWith("#HttpOnly_") }
        return startsWithHash
    }

    /** Send whatever is in the jar through [client]. */
    suspend fun sendToBridge(context: Context, client: BridgeClient): Result<Unit> {
        val text = jarText(context)
            ?: return Result.failure(IllegalStateException("there is no cookie jar"))
        return client.pushCookies(text)
    }

    suspend fun forget(context: Context) = withContext(Dispatchers.IO) {
        runCatching { jarFile(context).delete() }
        Settings.get(context).prefs.edit().putString("cookies_file_name", "").apply()
    }
}

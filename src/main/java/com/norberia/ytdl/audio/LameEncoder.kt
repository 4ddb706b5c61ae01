/*
 * Wraps a native mp3 encoder as a single shared object, so at most one encoder, held as a native
 * handle, is open at a time. available loads the native library once and caches the result; open
 * checks it and the format, closes any previous encoder and stores the new handle. Callers then
 * feed PCM chunks to encode, take the remaining bytes from finish and call close; each of these
 * returns empty output or does nothing when no encoder is open.
 */
package com.norberia.ytdl.audio

import android.util.Log

/**
 * A Kotlin wrapper around the native mp3 encoder in the `mp3lame` library.
 *
 * If the load of `mp3lame` fails, that is not fatal: we do not encode mp3, and [loadError]
 * says why.
 */
object LameEncoder {

    private const val TAG = "LameEncoder"

    // The native encoder handle that nativeOpen() returns; 0 when no encoder is open.
    private var handle: Long = 0

    /**
     * ok, tried and why cache the single load attempt: a failed load is never retried, and why
     * keeps its message.
     */
    private var ok = false
    private var tried = false
    private var why = ""

    /**
     * Loads our lame library on the first call.
     *
     * @return True if we are able to encode an mp3. False if not.
     */
    fun available(): Boolean {

        if (!tried) {
            tried = true
            ok = try {

                // To see if we can actually load it.
                System.loadLibrary("mp3lame")

                true
            } catch (e: Throwable) {
                // Catching Throwable is needed because a failed native load throws an Error, not
                // an Exception.
                why = e.javaClass.simpleName + ": " + (e.message ?: "no detail")
                Log.w(TAG, "the mp3 encoder did not load: $why")

                false
            }
        }
        return ok
    }

    /**
     * When The load of `mp3lame` fails, [available] will return false.
     * And this method is there to tell whoever is asking what has happened.
     */
    fun loadError(): String =
        why

    /**
     * Open the encoder for one file, closing any encoder that is still open.
     *
     * @return This encoder, or null if the library is missing, the format is not supported
     * or the native open fails.
     */
    fun open(
        sampleRate: Int,
        channels: Int,
        bitrate: Int = 192,
        title: String? = null, artist: String? = null, album: String? = null,
        image: ByteArray? = null,
    ): LameEncoder? {

        if (!available()) {
            return null
        }

        // 44100 Hz stereo passes; 96000 Hz or three channels return null before any native call.
        if (sampleRate !in 8000..48_000 || channels !in 1..2) {
            return null
        }

        close() // Close any encoder that is still open
        val opened: Long = nativeOpen(sampleRate, channels, bitrate, title, artist, album, image)
        // nativeOpen signals failure with 0; the old encoder is already closed by then, so handle
        // stays 0.
        if (opened == 0L) {
            return null
        }

        handle = opened
        return this
    }

    /**
     * Close the encoder, the file is finished.
     */
    fun close() {

        val h = handle
        if (h != 0L) {
            nativeClose(h)
            // Resetting to 0 keeps a second close from calling nativeClose on the same handle.
            handle = 0
        }
    }

    /**
     * Encode one chunk.
     *
     * @return The mp3 bytes that this chunk produces.
     */
    fun encode(pcm: ShortArray, count: Int): ByteArray {

        val h = handle
        if (h == 0L) return ByteArray(0)
        return nativeEncode(h, pcm, count)
    }

    /**
     * Flush the encoder.
     *
     * @return The last mp3 bytes, or nothing if no encoder is open.
     */
    fun finish(): ByteArray {

        val h = handle
        if (h == 0L) {
            return ByteArray(0)
        }

        // Flushing does not clear handle, so close must still be called afterwards.
        return nativeFlush(h)
    }

    /**
     * @return The ID3 tag of the open encoder, or nothing if no encoder is open.
     */
    fun tag(): ByteArray {

        val h = handle

        if (h == 0L) {
            return ByteArray(0)
        }

        return nativeId3Tag(h)
    }

    external fun nativeOpen(
        sampleRate: Int,
        channels: Int,
        bitrate: Int,
        title: String?,
        artist: String?,
        album: String?,
        image: ByteArray?
    ): Long

    external fun nativeEncode(handle: Long, pcm: ShortArray, count: Int): ByteArray


    external fun nativeFlush(handle: Long): ByteArray


    external fun nativeClose(handle: Long)


    external fun nativeId3Tag(handle: Long): ByteArray
}

/*
 * Copies one track from a MediaExtractor into a MediaMuxer. findTrack returns the first track
 * whose MIME type starts with the prefix, or -1. copySamples streams that track's samples with
 * their times and key-frame flags until the extractor runs out.
 */
package muxing

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import java.nio.ByteBuffer

object MediaUtils {

    fun findTrack(extractor: MediaExtractor, mimePrefix: String): Int {
        for (i in 0 until extractor.trackCount) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true) return i
        }
        return -1
    }

    fun copySamples(extractor: MediaExtractor, track: Int, muxer: MediaMuxer, outTrack: Int) {
        extractor.selectTrack(track)
        // Each sample is read into this 4 MiB buffer (4 shl 20 bytes).
        val buffer = ByteBuffer.allocate(4 shl 20)
        val info = MediaCodec.BufferInfo()
        while (true) {
            val size = extractor.readSampleData(buffer, 0)
            if (size < 0) break
            val key = if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) MediaCodec.BUFFER_FLAG_KEY_FRAME else 0
            info.set(0, size, extractor.sampleTime, key)
            muxer.writeSampleData(outTrack, buffer, info)
            extractor.advance()
        }
    }
}

/*
 * Robolectric tests of MP3 output: the settings screen's encoder check, LameEncoder driven
 * directly, and AppUtils.convertToMp3 on sources faked through the extractor and codec shadows.
 * Each fake source registers a track format with raw PCM and a pass-through decoder. Output is
 * checked by parsing the ID3v2 header and the frame sync that follows it, and failures by their
 * messages and the missing output file.
 */
package com.norberia.ytdl.audio

import android.media.MediaFormat
import android.os.Looper
import android.widget.TextView
import app.media.Settings
import app.util.AppUtils
import com.norberia.ytdl.R
import com.norberia.ytdl.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
class Mp3Test {
    @get:Rule val tmp = TemporaryFolder()

    @Before
    fun reset() {
        Settings.instance = null
        LameEncoder.close()
    }

    /** Interleaved 16-bit stereo 440 Hz tone, as the settings screen's encoder test makes it. */
    private fun tone(rate: Int, frames: Int) = ShortArray(2 * frames) { (sin(2.0 * Math.PI * 440.0 * (it / 2) / rate) * 12000.0).toInt().toShort() }

    /** The ID3v2 tag carries TIT2 = title, and an mp3 frame sync follows it. */
    private fun assertMp3(mp3: ByteArray, title: String) {
        assertEquals("ID3", String(mp3, 0, 3, Charsets.ISO_8859_1))
        // The ID3v2 size is four syncsafe bytes of seven bits each, plus the 10-byte header: bytes
        // 0, 0, 2, 1 give (2 shl 7) or 1 = 257, so the tag spans 267 bytes.
        val tagSize = 10 + (6..9).fold(0) { acc, i -> (acc shl 7) or (mp3[i].toInt() and 0x7f) }
        val tag = String(mp3, 0, tagSize, Charsets.ISO_8859_1)
        val frame = tag.indexOf("TIT2")
        assertTrue("no TIT2 frame in the tag", frame > 0)
        // The title starts 11 bytes past TIT2: the 10-byte frame header plus one text-encoding
        // byte.
        assertTrue("title missing: $tag", tag.substring(frame + 11).startsWith(title))
        // The byte right after the tag must open an MPEG frame: 0xFF, then a byte with its top
        // three bits set, making the 11-bit frame sync.
        assertEquals(0xFF, mp3[tagSize].toInt() and 0xFF)
        assertEquals(0xE0, mp3[tagSize + 1].toInt() and 0xE0)
    }

    /** A sound source of the given format whose decoder hands its samples on as 16-bit PCM. */
    private fun source(name: String, format: MediaFormat, pcm: ByteArray): File {
        // The 64 filler bytes keep the file from being empty; its sound comes from the track
        // registered under this path.
        val file = tmp.newFile(name).apply { writeBytes(ByteArray(64) { 1 }) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.absolutePath), format, pcm)
        // The decoder copies each input buffer to its output, so the decoded sound is exactly pcm.
        ShadowMediaCodec.addDecoder(format.getString(MediaFormat.KEY_MIME)!!, ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        return file
    }

    private fun pcmBytes(samples: ShortArray): ByteArray =
        ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { asShortBuffer().put(samples) }.array()

    @Test
    fun encoderTestButtonShowsByteCountOfItsMp3() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.scanForMusic).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()
        val shown = Regex("The encoder works: (\\d+) bytes of mp3 from one second of sound").find(message)
        assertTrue(message, shown != null)

        // The same second of tone through LameEncoder, as the listener drives it.
        val encoder = LameEncoder.open(44100, 2, 128, "Test", "NorbeRia", "Test")!!
        val samples = tone(44100, 44100)
        val mp3 = ByteArrayOutputStream().apply {
            write(encoder.tag()); write(encoder.encode(samples, samples.size)); write(encoder.finish())
        }.toByteArray()
        encoder.close()
        assertTrue(mp3.size > 1024)
        // The dialog's byte count must equal tag, body and finish output together.
        assertEquals(shown!!.groupValues[1].toInt(), mp3.size)
        assertMp3(mp3, "Test")
    }

    @Test
    fun convertToMp3TurnsDecodedSoundIntoMp3() {
        val src = source("song.m4a", MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), pcmBytes(tone(44100, 44100)))
        val out = File(tmp.root, "song.mp3")
        val result = AppUtils.convertToMp3(src, out, "Song Title", "Artist", "Album", null)
        assertTrue(result.message, result.ok)
        assertTrue(result.bytes > 0)
        val mp3 = out.readBytes()
        assertTrue(mp3.size > result.bytes)
        assertMp3(mp3, "Song Title")
    }

    @Test
    fun convertToMp3OnEmptyFileFails() {
        val out = File(tmp.root, "empty.mp3")
        // tmp.newFile makes a zero-length file, which must fail before any output file exists.
        val result = AppUtils.convertToMp3(tmp.newFile("empty.m4a"), out, "T", "A", "B", null)
        assertFalse(result.ok)
        assertEquals("the downloaded file is empty", result.message)
        assertFalse(out.exists())
    }

    @Test
    fun convertToMp3RefusesWhatItCannotEncode() {
        val video = source("v.mp4", MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(4096))
        assertEquals("there is no sound in that file", AppUtils.convertToMp3(video, File(tmp.root, "v.mp3"), "T", "A", "B", null).message)

        // 4800 frames at 96000 Hz are 0.05 seconds; the encoder is expected not to start at this
        // rate, and the message names rate and channels.
        val hiRes = source("h.flac", MediaFormat.createAudioFormat("audio/flac", 96000, 2), pcmBytes(tone(96000, 4800)))
        val r = AppUtils.convertToMp3(hiRes, File(tmp.root, "h.mp3"), "T", "A", "B", null)
        assertEquals("the encoder could not start for 96000Hz 2ch sound", r.message)

        // A track with no PCM decodes to nothing, so neither success nor an output file may
        // result.
        val silent = source("b.opus", MediaFormat.createAudioFormat("audio/opus", 44100, 2), ByteArray(0))
        val out = File(tmp.root, "b.mp3")
        val tooShort = AppUtils.convertToMp3(silent, out, "T", "A", "B", null)
        assertEquals("the encoder produced nothing", tooShort.message)
        assertFalse(tooShort.ok || out.exists())
    }
}

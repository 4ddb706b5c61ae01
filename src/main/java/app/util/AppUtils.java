/*
 * Gathers static helpers used across the app: HTTP header checks and header-date parsing, protocol
 * and TLS name lookups, stream copying, decoding an audio file and re-encoding it as MP3, and a
 * few Android compatibility shims. Several helpers build on one another: headersOf checks each
 * pair with validateHeaderName and validateHeaderValue and walks the pairs using
 * lastProgressionValue, parseHttpDate splits its input into tokens with indexOfDelimiter, and
 * readAllBytes delegates to copyStream. Checked exceptions leave copyStream, readAllBytes and
 * runCoroutineUnintercepted through rethrowUnchecked. The three static fields are caches that
 * every caller shares: two hold reflection results for trace checks, and one records whether the
 * intercept call is available.
 */
package app.util;

import app.playback.SampleResult;

import kotlin.collections.CollectionsKt;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.SystemClock;
import android.os.Trace;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.norberia.ytdl.audio.LameEncoder;
import com.norberia.ytdl.bridge.BridgeVersion;

import kotlin.jvm.JvmClassMappingKt;
import lambdas.Checks;
import lambdas.FunctionArityKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.savedstate.SavedStateRegistryOwner;

import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlin.reflect.KClass;

import kotlin.text.MatchResult;

import app.settings.MultiActionClickListener;
import app.settings.PairDialogShowListener;

import kotlinx.coroutines.CompletedExceptionally;
import kotlinx.coroutines.JobSupportKt;
import kotlinx.coroutines.internal.ScopeCoroutine;

import okhttp3.Headers;
import okhttp3.Protocol;
import okhttp3.TlsVersion;

import app.conversion.ConversionResult;
import app.media.Settings;

import sampling.PlaybackSampler;
import kotlin.collections.SetsKt;
import kotlin.io.CloseableKt;
import kotlin.text.StringsKt;
import com.norberia.ytdl.R;

public abstract class AppUtils {
    /**
     * Starts true and becomes false only after the first NoSuchMethodError in
     * setDisallowInterceptCompat, so older platforms attempt the call once.
     */
    public static boolean canCallSetDisallow = true;
    /**
     * Null until isTraceEnabled falls back to reflection. Once it is set, every later call skips
     * Trace.isEnabled and uses this method.
     */
    public static Method isTagEnabledMethod;
    /**
     * Filled in together with isTagEnabledMethod and passed to it as the tag argument.
     */
    public static long traceTagApp;
    private static final Pattern YEAR_PATTERN = Pattern.compile("(\\d{2,4})[^\\d]*");
    private static final Pattern MONTH_PATTERN = Pattern.compile("(?i)(jan|feb|mar|apr|may|jun|jul|aug|sep|oct|nov|dec).*");
    private static final Pattern DAY_OF_MONTH_PATTERN = Pattern.compile("(\\d{1,2})[^\\d]*");
    private static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}):(\\d{1,2}):(\\d{1,2})[^\\d]*");

    /**
     * Searches from index i rather than from the start and wraps a successful match in a MatchResult with
     * the input text. It returns null when nothing matches at or after i.
     */
    public static final MatchResult findMatch(Matcher matcher, int i, String str) {
        if (matcher.find(i)) {
            return new kotlin.text.Regex(matcher.pattern()).find(str, i);
        }
        return null;
    }

    /**
     * Rejects an empty name and any character at or below space (code 32) or at or above DEL (code
     * 127). For example, "Content Type" fails at index 7, the space.
     */
    public static void validateHeaderName(String str) {
        String strI;
        if (str.length() <= 0) {
            throw new IllegalArgumentException("name is empty");
        }
        int length = str.length();
        for (int i = 0; i < length; i++) {
            char cCharAt = str.charAt(i);
            if (cCharAt <= 32 || cCharAt >= 127) {
                strI = okhttp3.internal.Util.format("Unexpected char %#04x at %d in header name: %s", Integer.valueOf(cCharAt), Integer.valueOf(i), str);
                throw new IllegalArgumentException(strI.toString());
            }
        }
    }

    /**
     * Allows tab but no other control character, and nothing at or above 127. The second argument
     * is only the header name, used to build the error message.
     */
    public static void validateHeaderValue(String str, String str2) {
        int i;
        int length = str.length();
        for (int i2 = 0; i2 < length; i2 = i + 1) {
            char cCharAt = str.charAt(i2);
            i = i2;
            if (cCharAt != '\t') {
                if (' ' > cCharAt || cCharAt >= 127) {
                    throw new IllegalArgumentException(new StringBuilder(okhttp3.internal.Util.format("Unexpected char %#04x at %d in %s value", Integer.valueOf(cCharAt), Integer.valueOf(i2), str2)).append(okhttp3.internal.Util.isSensitiveHeader(str2) ? "" : ": ".concat(str)).toString());
                }
                i = i2;
            }
        }
    }

    /**
     * Runs a pull loop: compressed samples from the extractor go into the decoder's input buffers,
     * the decoded PCM goes into the LAME encoder, and the MP3 bytes are written to file2. The
     * function never throws. Every failure comes back as an unsuccessful ConversionResult with a
     * readable message. The three strings and the byte array are handed unchanged to
     * LameEncoder.open.
     */
    public static ConversionResult convertToMp3(File file, File file2, String str, String str2, String str3, byte[] bArr) {
        LameEncoder lameEncoder = LameEncoder.INSTANCE;
        // Returns before any file is touched if the native encoder did not load, so no partial
        // output file is ever created in that case.
        if (!lameEncoder.available()) {
            return new ConversionResult(false, "the encoder did not load: " + lameEncoder.loadError(), 0L, 4);
        }
        MediaCodec mediaCodec = null;
        if (!file.exists() || file.length() == 0) {
            return new ConversionResult(false, "the downloaded file is empty", 0L, 4);
        }
        MediaExtractor mediaExtractor = new MediaExtractor();
        int i = -1;
        String str4 = "";
        try {
            mediaExtractor.setDataSource(file.getAbsolutePath());
            int trackCount = mediaExtractor.getTrackCount();
            int i2 = 0;
            // Uses the first track whose MIME string passes the check against "audio/" and ignores
            // any later audio tracks. If no track passes, i stays -1.
            while (true) {
                if (i2 >= trackCount) {
                    break;
                }
                MediaFormat trackFormat = mediaExtractor.getTrackFormat(i2);
                Checks.checkValue("getTrackFormat(...)", trackFormat);
                String string = trackFormat.getString("mime");
                if (string != null && StringsKt.startsWith(string, "audio/", false)) {
                    str4 = string;
                    i = i2;
                    break;
                }
                i2++;
            }
        } catch (Throwable th2) {
            mediaExtractor.release();
            return new ConversionResult(false, "the file could not be opened: " + th2.getMessage(), 0L, 4);
        }
        if (i < 0) {
            mediaExtractor.release();
            return new ConversionResult(false, "there is no sound in that file", 0L, 4);
        }
        LameEncoder lameEncoder2 = null;
        try {
            mediaExtractor.selectTrack(i);
            mediaCodec = MediaCodec.createDecoderByType(str4);
            mediaCodec.configure(mediaExtractor.getTrackFormat(i), null, null, 0);
            mediaCodec.start();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Starts empty and is grown only when a decoded buffer holds more samples than it has
            // room for, so one array is reused across iterations.
            short[] sArr = new short[0];
            // Marks the start of the decode. The loop below compares the elapsed time against it
            // on every pass.
            long jElapsedRealtime = SystemClock.elapsedRealtime();
            FileOutputStream fileOutputStream = new FileOutputStream(file2);
            try {
                FileOutputStream fileOutputStream2 = fileOutputStream;
                // z is set once the decoder emits its end-of-stream output, and z2 once the
                // end-of-stream marker has been queued on the input side. The loop finishes only
                // when z is set.
                boolean z = false;
                boolean z2 = false;
                // Counts only the MP3 bytes produced by encode and finish. The tag written when
                // the encoder opens is not included.
                long length = 0;
                while (true) {
                    // The final step: flush whatever the encoder still buffers, close the file,
                    // and judge the result by size.
                    if (z) {
                        byte[] bArrFinish = null;
                        if (lameEncoder2 != null) {
                            bArrFinish = lameEncoder2.finish();
                        }
                        if (bArrFinish == null) {
                            bArrFinish = new byte[0];
                        }
                        if (bArrFinish.length != 0) {
                            fileOutputStream2.write(bArrFinish);
                            length += bArrFinish.length;
                        }
                        CloseableKt.closeFinally(fileOutputStream, null);
                        if (lameEncoder2 != null) {
                            lameEncoder2.close();
                        }
                        ConversionResult conversionResult;
                        // An output under 1024 encoded bytes counts as a failure and the file is
                        // deleted. For example, a decode that yields only a few frames ends here
                        // even though no error was raised.
                        if (length < 1024L) {
                            file2.delete();
                            conversionResult = new ConversionResult(false, "the encoder produced nothing", 0L, 4);
                        } else {
                            conversionResult = new ConversionResult(true, null, length, 2);
                        }
                        try {
                            mediaCodec.stop();
                        } catch (Throwable unused) {
                        }
                        try {
                            mediaCodec.release();
                        } catch (Throwable unused2) {
                        }
                        try {
                            mediaExtractor.release();
                        } catch (Throwable unused3) {
                        }
                        if (lameEncoder2 != null) {
                            try {
                                lameEncoder2.close();
                            } catch (Throwable unused4) {
                            }
                        }
                        return conversionResult;
                    }
                    // Caps the whole decode at 180000 ms (three minutes) of elapsed real time. The
                    // output file is closed but left in place on this path.
                    if (SystemClock.elapsedRealtime() - jElapsedRealtime > 180000) {
                        ConversionResult conversionResult2 = new ConversionResult(false, "the decoder took too long and was stopped", 0L, 4);
                        CloseableKt.closeFinally(fileOutputStream, null);
                        mediaCodec.stop();
                        mediaCodec.release();
                        mediaExtractor.release();
                        if (lameEncoder2 != null) {
                            lameEncoder2.close();
                        }
                        return conversionResult2;
                    }
                    // Once the end-of-stream marker is queued, no more input is read and the loop
                    // only drains output.
                    if (!z2) {
                        // Waits up to 10000 microseconds for a free input buffer. A negative index
                        // just means none was free this round.
                        int iDequeueInputBuffer = mediaCodec.dequeueInputBuffer(10000L);
                        if (iDequeueInputBuffer >= 0) {
                            ByteBuffer inputBuffer = mediaCodec.getInputBuffer(iDequeueInputBuffer);
                            if (inputBuffer != null) {
                                int iReadSampleData = mediaExtractor.readSampleData(inputBuffer, 0);
                                // A negative read means the extractor has no more samples. An
                                // empty buffer carrying flag 4, the end-of-stream flag, tells the
                                // decoder to flush.
                                if (iReadSampleData < 0) {
                                    mediaCodec.queueInputBuffer(iDequeueInputBuffer, 0, 0, 0L, 4);
                                    z2 = true;
                                } else {
                                    mediaCodec.queueInputBuffer(iDequeueInputBuffer, 0, iReadSampleData, mediaExtractor.getSampleTime(), 0);
                                    mediaExtractor.advance();
                                }
                            }
                        }
                    }
                    int iDequeueOutputBuffer = mediaCodec.dequeueOutputBuffer(bufferInfo, 10000L);
                    // -2 means the output format has changed. The real sample rate and channel
                    // count are known only at this point, so the encoder is opened here and not
                    // before the loop.
                    if (iDequeueOutputBuffer == -2) {
                        MediaFormat outputFormat = mediaCodec.getOutputFormat();
                        Checks.checkValue("getOutputFormat(...)", outputFormat);
                        int integer = outputFormat.getInteger("sample-rate");
                        int integer2 = outputFormat.getInteger("channel-count");
                        LameEncoder lameEncoder3 = LameEncoder.INSTANCE.open(integer, integer2, 192, str, str2, str3, bArr);
                        if (lameEncoder3 == null) {
                            ConversionResult conversionResult3 = new ConversionResult(false, "the encoder could not start for " + integer + "Hz " + integer2 + "ch sound", 0L, 4);
                            CloseableKt.closeFinally(fileOutputStream, null);
                            mediaCodec.stop();
                            mediaCodec.release();
                            mediaExtractor.release();
                            return conversionResult3;
                        }
                        lameEncoder2 = lameEncoder3;
                        // The encoder's tag bytes go first in the file, before any encoded audio.
                        fileOutputStream2.write(lameEncoder2.tag());
                    } else if (iDequeueOutputBuffer >= 0) {
                        ByteBuffer outputBuffer = mediaCodec.getOutputBuffer(iDequeueOutputBuffer);
                        // Output that arrives before the encoder is opened is released without
                        // being encoded. The position and limit are narrowed to the valid region
                        // reported in bufferInfo.
                        if (outputBuffer != null && bufferInfo.size > 0 && lameEncoder2 != null) {
                            ((Buffer) outputBuffer).position(bufferInfo.offset);
                            ((Buffer) outputBuffer).limit(bufferInfo.offset + bufferInfo.size);
                            // Reads the PCM as little-endian 16-bit samples. For example, a
                            // 4096-byte region gives 2048 shorts, which are all passed to encode
                            // in one call.
                            ShortBuffer sBufferAsShortBuffer = outputBuffer.duplicate().order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                            int iRemaining = sBufferAsShortBuffer.remaining();
                            if (iRemaining > 0) {
                                if (sArr.length < iRemaining) {
                                    sArr = new short[iRemaining];
                                }
                                sBufferAsShortBuffer.get(sArr, 0, iRemaining);
                                byte[] bArrEncode = lameEncoder2.encode(sArr, iRemaining);
                                if (bArrEncode.length != 0) {
                                    fileOutputStream2.write(bArrEncode);
                                    length += bArrEncode.length;
                                }
                            }
                        }
                        // Each output buffer must go back to the decoder, whether or not it was
                        // encoded, or the decoder runs out of buffers.
                        mediaCodec.releaseOutputBuffer(iDequeueOutputBuffer, false);
                        // Flag 4 on the output side means the decoder has emitted its last data,
                        // which ends the loop on the next pass.
                        if ((bufferInfo.flags & 4) != 0) {
                            z = true;
                        }
                    }
                }
            } catch (Throwable th3) {
                // Close the output file before the failure is reported below
                CloseableKt.closeFinally(fileOutputStream, th3);
                throw th3;
            }
        } catch (Throwable th) {
            // Any throw from setup, decoding, encoding or writing lands here. The partial MP3 is
            // deleted and every resource is released, with each release guarded so that a second
            // failure cannot hide the result.
            Log.w("Mp3Converter", "the conversion failed", th);
            file2.delete();
            String message = th.getMessage();
            if (message == null) {
                // Some throwables have no message, so the class's simple name is used to keep the
                // reported reason non-empty.
                message = th.getClass().getSimpleName();
            }
            ConversionResult conversionResult4 = new ConversionResult(false, "the conversion failed: " + message, 0L, 4);
            if (mediaCodec != null) {
                try {
                    mediaCodec.stop();
                } catch (Throwable unused5) {
                }
            }
            if (mediaCodec != null) {
                try {
                    mediaCodec.release();
                } catch (Throwable unused6) {
                }
            }
            try {
                mediaExtractor.release();
            } catch (Throwable unused7) {
            }
            if (lameEncoder2 != null) {
                try {
                    lameEncoder2.close();
                } catch (Throwable unused8) {
                }
            }
            return conversionResult4;
        }
    }

    /**
     * Copies with a buffer of i bytes until read returns -1 and returns the total number of bytes
     * copied. Neither stream is closed here.
     */
    public static final long copyStream(InputStream inputStream, OutputStream outputStream, int i) {
        try {
            byte[] bArr = new byte[i];
            int i2 = inputStream.read(bArr);
            long total = 0;
            while (i2 >= 0) {
                outputStream.write(bArr, 0, i2);
                total += i2;
                i2 = inputStream.read(bArr);
            }
            return total;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Treats as a delimiter any tab or printable ASCII character that is not a digit, letter or
     * colon. With z true it returns the first delimiter in [i, i2), and with z false the first
     * non-delimiter. If no such character is found, it returns i2.
     */
    public static int indexOfDelimiter(String str, int i, int i2, boolean z) {
        while (i < i2) {
            char cCharAt = str.charAt(i);
            // The digit, letter and colon tests use exclusive upper bounds: ':' follows '9', '{'
            // follows 'z' and '[' follows 'Z'.
            if ((cCharAt >= ' ' || cCharAt == '\t') && cCharAt < 127 && (('0' > cCharAt || cCharAt >= ':') && (('a' > cCharAt || cCharAt >= '{') && (('A' > cCharAt || cCharAt >= '[') && cCharAt != ':')))) {
                if (z) {
                    return i;
                }
            } else if (!z) {
                return i;
            }
            i++;
        }
        return i2;
    }

    /**
     * The switch on hashCode only narrows the candidates, and each case still checks equals, so a
     * different string with the same hash falls through to the exception.
     */
    public static TlsVersion tlsVersionForJavaName(String str) {
        Checks.checkParam("javaName", str);
        switch (str.hashCode()) {
            case -503070503:
                if (str.equals("TLSv1.1")) {
                    return TlsVersion.TLS_1_1;
                }
                break;
            case -503070502:
                if (str.equals("TLSv1.2")) {
                    return TlsVersion.TLS_1_2;
                }
                break;
            case -503070501:
                if (str.equals("TLSv1.3")) {
                    return TlsVersion.TLS_1_3;
                }
                break;
            case 79201641:
                if (str.equals("SSLv3")) {
                    return TlsVersion.SSL_3_0;
                }
                break;
            case 79923350:
                if (str.equals("TLSv1")) {
                    return TlsVersion.TLS_1_0;
                }
                break;
        }
        throw new IllegalArgumentException("Unexpected TLS version: ".concat(str));
    }

    /**
     * Accepts only these exact lowercase identifiers. Unlike the TLS lookup, an unknown value
     * raises a checked IOException.
     */
    public static Protocol parseProtocol(String str) throws IOException {
        if (str.equals("http/1.0")) {
            return Protocol.HTTP_1_0;
        }
        if (str.equals("http/1.1")) {
            return Protocol.HTTP_1_1;
        }
        if (str.equals("h2_prior_knowledge")) {
            return Protocol.H2_PRIOR_KNOWLEDGE;
        }
        if (str.equals("h2")) {
            return Protocol.HTTP_2;
        }
        if (str.equals("spdy/3.1")) {
            return Protocol.SPDY_3;
        }
        if (str.equals("quic")) {
            return Protocol.QUIC;
        }
        throw new IOException("Unexpected protocol: ".concat(str));
    }

    /**
     * Non-primitive classes are returned unchanged. Primitive ones map to their boxed class, and
     * void maps to Void.
     */
    public static final Class wrapperClass(KClass kClass) {
        Checks.checkParam("<this>", kClass);
        Class clsA = JvmClassMappingKt.getJavaClass(kClass);
        if (!clsA.isPrimitive()) {
            return clsA;
        }
        String name = clsA.getName();
        switch (name.hashCode()) {
            case 104431:
                if (name.equals("int")) {
                    return Integer.class;
                }
                break;
            case 3039496:
                if (name.equals("byte")) {
                    return Byte.class;
                }
                break;
            case 3052374:
                if (name.equals("char")) {
                    return Character.class;
                }
                break;
            case 3327612:
                if (name.equals("long")) {
                    return Long.class;
                }
                break;
            case 3625364:
                if (name.equals("void")) {
                    return Void.class;
                }
                break;
            case 64711720:
                if (name.equals("boolean")) {
                    return Boolean.class;
                }
                break;
            case 97526364:
                if (name.equals("float")) {
                    return Float.class;
                }
                break;
            case 109413500:
                if (name.equals("short")) {
                    return Short.class;
                }
                break;
            case -1325958191:
                if (name.equals("double")) {
                    return Double.class;
                }
                break;
        }
        return clsA;
    }

    /**
     * Returns the last value reached by stepping from i by i3 without passing i2. For example, (0,
     * 7, 3) gives 7 - ((1 - 0) mod 3) = 6, the last of 0, 3, 6, and (10, 1, -3) gives 1, the last
     * of 10, 7, 4, 1. If the range is empty, i2 is returned as is.
     */
    public static final int lastProgressionValue(int i, int i2, int i3) {
        if (i3 > 0) {
            if (i < i2) {
                int i5 = i2 % i3;
                // Java's % keeps the sign of the dividend, so negative remainders are shifted into
                // 0 to step-1 before the difference is taken.
                if (i5 < 0) {
                    i5 += i3;
                }
                int i6 = i % i3;
                if (i6 < 0) {
                    i6 += i3;
                }
                int i7 = (i5 - i6) % i3;
                i2 -= i7 >= 0 ? i7 : i7 + i3;
            }
        } else {
            if (i3 >= 0) {
                throw new IllegalArgumentException("Step is zero.");
            }
            if (i > i2) {
                int i8 = -i3;
                int i9 = i % i8;
                if (i9 < 0) {
                    i9 += i8;
                }
                int i10 = i2 % i8;
                if (i10 < 0) {
                    i10 += i8;
                }
                int i11 = (i9 - i10) % i8;
                i2 += i11 >= 0 ? i11 : i11 + i8;
            }
        }
        return i2;
    }

    /**
     * Prefers the public Trace.isEnabled. Only when that is missing at run time are TRACE_TAG_APP
     * and isTagEnabled looked up by reflection and cached in the static fields.
     */
    public static boolean isTraceEnabled() {
        try {
            if (isTagEnabledMethod == null) {
                return Trace.isEnabled();
            }
        } catch (NoSuchMethodError | NoClassDefFoundError unused) {
        }
        // Trace.isEnabled() is unavailable here, so ask the hidden isTagEnabled instead
        try {
            if (isTagEnabledMethod == null) {
                traceTagApp = Trace.class.getField("TRACE_TAG_APP").getLong(null);
                isTagEnabledMethod = Trace.class.getMethod("isTagEnabled", Long.TYPE);
            }
            return ((Boolean) isTagEnabledMethod.invoke(null, Long.valueOf(traceTagApp))).booleanValue();
        } catch (Exception e) {
            // An exception thrown inside isTagEnabled itself is propagated: a runtime exception as
            // it is, and anything else wrapped. Only lookup or access failures are logged and
            // treated as disabled.
            if (e instanceof InvocationTargetException) {
                Throwable cause = e.getCause();
                if (!(cause instanceof RuntimeException)) {
                    throw new RuntimeException(cause);
                }
                throw ((RuntimeException) cause);
            }
            Log.v("Trace", "Unable to call isTagEnabled via reflection", e);
            return false;
        }
    }

    /**
     * Reads at most 16 bytes in a single read, which may return fewer. Under 4 bytes, or any I/O
     * error, yields false.
     */
    public static boolean isAudioFile(File file) {
        Checks.checkParam("file", file);
        byte[] bArr = new byte[16];
        try {
            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                FileInputStream fileInputStream2 = fileInputStream;
                int i = fileInputStream2.read(bArr);
                CloseableKt.closeFinally(fileInputStream, null);
                if (i < 4) {
                    return false;
                }
                byte[] bArrCopyOf = Arrays.copyOf(bArr, i);
                Checks.checkValue("copyOf(...)", bArrCopyOf);
                // Recognises MP4, Matroska/WebM, Ogg, MP3, WAV and FLAC headers
                return bArrCopyOf.length >= 4 && ((bArrCopyOf.length >= 8 && new String(bArrCopyOf, 4, 4, StandardCharsets.US_ASCII).equals("ftyp")) || ((bArrCopyOf[0] == 26 && bArrCopyOf[1] == 69 && bArrCopyOf[2] == -33 && bArrCopyOf[3] == -93) || new String(bArrCopyOf, 0, 4, StandardCharsets.US_ASCII).equals("OggS") || new String(bArrCopyOf, 0, 3, StandardCharsets.US_ASCII).equals("ID3") || ((bArrCopyOf[0] == -1 && (bArrCopyOf[1] & 0xe0) == 224) || new String(bArrCopyOf, 0, 4, StandardCharsets.US_ASCII).equals("RIFF") || new String(bArrCopyOf, 0, 4, StandardCharsets.US_ASCII).equals("fLaC"))));
            } catch (Throwable th) {
                try {
                    throw th;
                } catch (Throwable th2) {
                    CloseableKt.closeFinally(fileInputStream, th);
                    throw th2;
                }
            }
        } catch (Throwable unused) {
            return false;
        }
    }

    /**
     * Copies the array before editing it, so the caller's array keeps its original strings. Every
     * element goes through StringsKt.trim before validation.
     */
    public static Headers headersOf(String... strArr) {
        if (strArr.length % 2 != 0) {
            throw new IllegalArgumentException("Expected alternating header names and values");
        }
        String[] strArr2 = (String[]) strArr.clone();
        int length = strArr2.length;
        for (int i = 0; i < length; i++) {
            String str = strArr2[i];
            if (str == null) {
                throw new IllegalArgumentException("Headers cannot be null");
            }
            strArr2[i] = StringsKt.trim(str).toString();
        }
        // For an array of length 4 this gives 2, so the loop checks the pairs at 0 and 2. For an
        // empty array it gives -1 and no pair is checked.
        int last = lastProgressionValue(0, strArr2.length - 1, 2);
        if (last >= 0) {
            int i2 = 0;
            while (true) {
                String str2 = strArr2[i2];
                String str3 = strArr2[i2 + 1];
                validateHeaderName(str2);
                validateHeaderValue(str3, str2);
                if (i2 == last) {
                    break;
                }
                i2 += 2;
            }
        }
        return Headers.of(strArr2);
    }

    /**
     * Only the first i characters are read. Each token between delimiters is tried against the
     * time, day, month and year patterns in that order, and each field is taken from the first
     * token that matches it.
     */
    public static long parseHttpDate(String str, int i) {
        int iIndexOfDelimiter = indexOfDelimiter(str, 0, i, false);
        Matcher matcher = TIME_PATTERN.matcher(str);
        int year = -1;
        int hour = -1;
        int dayOfMonth = -1;
        int month = -1;
        int minute = -1;
        int second = -1;
        while (iIndexOfDelimiter < i) {
            // Finds where the current token ends. The region given to the matcher is exactly that
            // token, so matches() has to cover the whole token.
            int iIndexOfDelimiter2 = indexOfDelimiter(str, iIndexOfDelimiter + 1, i, true);
            matcher.region(iIndexOfDelimiter, iIndexOfDelimiter2);
            Pattern monthPattern = MONTH_PATTERN;
            if (hour == -1 && matcher.usePattern(TIME_PATTERN).matches()) {
                String strGroup = matcher.group(1);
                Checks.checkValue("matcher.group(1)", strGroup);
                hour = Integer.parseInt(strGroup);
                String strGroup2 = matcher.group(2);
                Checks.checkValue("matcher.group(2)", strGroup2);
                minute = Integer.parseInt(strGroup2);
                String strGroup3 = matcher.group(3);
                Checks.checkValue("matcher.group(3)", strGroup3);
                second = Integer.parseInt(strGroup3);
            } else if (dayOfMonth == -1 && matcher.usePattern(DAY_OF_MONTH_PATTERN).matches()) {
                String strGroup4 = matcher.group(1);
                Checks.checkValue("matcher.group(1)", strGroup4);
                dayOfMonth = Integer.parseInt(strGroup4);
            } else if (month == -1 && matcher.usePattern(monthPattern).matches()) {
                String strGroup5 = matcher.group(1);
                Checks.checkValue("matcher.group(1)", strGroup5);
                Locale locale = Locale.US;
                Checks.checkValue("US", locale);
                String lowerCase = strGroup5.toLowerCase(locale);
                Checks.checkValue("this as java.lang.String).toLowerCase(locale)", lowerCase);
                String strPattern = monthPattern.pattern();
                Checks.checkValue("MONTH_PATTERN.pattern()", strPattern);
                // The month comes from the position of the lower-cased name within the month
                // pattern's own text, divided by 4. The calendar below receives it minus 1.
                month = strPattern.indexOf(lowerCase) / 4;
            } else if (year == -1 && matcher.usePattern(YEAR_PATTERN).matches()) {
                String strGroup6 = matcher.group(1);
                Checks.checkValue("matcher.group(1)", strGroup6);
                year = Integer.parseInt(strGroup6);
            }
            // Skips the delimiters after the token to reach the start of the next one, or i if
            // none is left.
            iIndexOfDelimiter = indexOfDelimiter(str, iIndexOfDelimiter2 + 1, i, false);
        }
        // Two-digit years are widened: 70 to 99 become 1970 to 1999, and 0 to 69 become 2000 to
        // 2069. For example, "94" becomes 1994 and "12" becomes 2012.
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (year >= 0 && year < 70) {
            year += 2000;
        }
        // A missing field keeps its -1 start value, so it fails one of these range checks.
        if (year < 1601) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (month == -1) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (1 > dayOfMonth || dayOfMonth >= 32) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (hour < 0 || hour >= 24) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (minute < 0 || minute >= 60) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        if (second < 0 || second >= 60) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        Calendar gregorianCalendar = new GregorianCalendar(okhttp3.internal.Util.UTC);
        // Non-lenient mode makes getTimeInMillis throw for a day that does not exist in that
        // month, such as day 31 in a 30-day month, rather than rolling over into the next month.
        gregorianCalendar.setLenient(false);
        gregorianCalendar.set(1, year);
        gregorianCalendar.set(2, month - 1);
        gregorianCalendar.set(5, dayOfMonth);
        gregorianCalendar.set(11, hour);
        gregorianCalendar.set(12, minute);
        gregorianCalendar.set(13, second);
        gregorianCalendar.set(14, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    /**
     * Starts with a capacity of at least 8192 bytes, or more if available() reports more, and
     * reads the stream to its end without closing it.
     */
    public static final byte[] readAllBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(Math.max(8192, inputStream.available()));
            copyStream(inputStream, byteArrayOutputStream, 8192);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            Checks.checkValue("toByteArray(...)", byteArray);
            return byteArray;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    /**
     * Stores the value under one fixed resource key, so a second call replaces the earlier value.
     */
    public static final void setViewTag(View view, SavedStateRegistryOwner viewTag) {
        Checks.checkParam("<this>", view);
        view.setTag(R.id.default_activity_button, viewTag);
    }

    /**
     * Builds and shows the dialog. The first entry of BridgeVersion's host list is shown as a
     * clickable label, with a fixed default when the list is empty.
     */
    public static void showHostDialog(Activity activity) {
        Checks.checkParam("activity", activity);
        Settings settingsA = Settings.get(activity);
        View viewInflate = LayoutInflater.from(activity).inflate(R.layout.dialog_pair, (ViewGroup) null);
        EditText editText = (EditText) viewInflate.findViewById(R.id.pairCode);
        TextView textView = (TextView) viewInflate.findViewById(R.id.pairLink);
        TextView textView2 = (TextView) viewInflate.findViewById(R.id.pairStatus);
        List hosts = BridgeVersion.INSTANCE.getHOSTS();
        Checks.checkParam("<this>", hosts);
        String str = (String) (hosts.isEmpty() ? null : hosts.get(0));
        if (str == null) {
            str = "https://bridge.example";
        }
        textView.setText(str);
        textView.setOnClickListener(new MultiActionClickListener(activity, str, 2));
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(activity);
        alertDialogBuilder.setTitle(R.string.pair_dialog_title);
        alertDialogBuilder.setView(viewInflate);
        Context context = alertDialogBuilder.getContext();
        alertDialogBuilder.setPositiveButton(context.getText(R.string.button_pair), null);
        alertDialogBuilder.setNegativeButton(context.getText(android.R.string.cancel), null);
        AlertDialog alertDialogA = alertDialogBuilder.create();
        // The show listener receives the built dialog, the input field, the second text view and
        // the settings, so the work that happens once the dialog appears is left to
        // PairDialogShowListener.
        alertDialogA.setOnShowListener(new PairDialogShowListener(activity, editText, textView2, alertDialogA, settingsA));
        alertDialogA.show();
    }

    /**
     * Invokes function2 with continuation2 as its first argument and continuation as its second. A
     * throw is caught and wrapped in a CompletedExceptionally holding it, so it goes through the same
     * makeCompletingOnce call as a normal result.
     */
    public static final Object runCoroutineUnintercepted(ScopeCoroutine continuation, ScopeCoroutine continuation2, Function2 function2) {
        Object objInvoke;
        try {
            FunctionArityKt.ensureFunction2(function2);
            objInvoke = function2.invoke(continuation2, continuation);
        } catch (Throwable th) {
            objInvoke = new CompletedExceptionally(th, false);
        }
        Object obj = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // If the block suspended, the suspension marker is returned at once and makeCompletingOnce is
        // not called.
        if (objInvoke == obj) {
            return obj;
        }
        Object objZ = continuation.makeCompletingOnce$kotlinx_coroutines_core(objInvoke);
        if (objZ == JobSupportKt.COMPLETING_WAITING_CHILDREN) {
            return obj;
        }
        // A failure that comes back from makeCompletingOnce is rethrown here instead of being
        // returned.
        if (objZ instanceof CompletedExceptionally) {
            throw rethrowUnchecked(((CompletedExceptionally) objZ).cause);
        }
        return JobSupportKt.unboxState(objZ);
    }

    /**
     * From API 29 on, the call is made directly. Below that, it is attempted until the first
     * NoSuchMethodError, after which canCallSetDisallow turns every call into a no-op.
     */
    public static void setDisallowInterceptCompat(ViewGroup viewGroup, boolean z) {
        if (Build.VERSION.SDK_INT >= 29) {
            viewGroup.suppressLayout(z);
            return;
        }
        if (canCallSetDisallow) {
            try {
                viewGroup.suppressLayout(z);
            } catch (NoSuchMethodError unused) {
                canCallSetDisallow = false;
            }
        }
    }

    /**
     * When watch_all_apps is true, which is its default, an empty set is returned instead of a list.
     * Otherwise the comma-separated preference is split and each piece passed through StringsKt.trim, and
     * empty entries are dropped. For example, "a,,b" keeps only a and b.
     */
    public static final Set<String> watchedPackages(Settings settings) {
        Checks.checkParam("settings", settings);
        SharedPreferences sharedPreferences = settings.prefs;
        if (sharedPreferences.getBoolean("watch_all_apps", true)) {
            return SetsKt.emptySet();
        }
        String string = sharedPreferences.getString("watched_packages", "com.google.android.apps.youtube.music,app.revanced.android.youtube.music");
        Objects.requireNonNull(string);
        Iterable pieces = StringsKt.split(string, new String[]{","}, false, 0);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(pieces, 10));
        Iterator it = pieces.iterator();
        while (it.hasNext()) {
            arrayList.add(StringsKt.trim((String) it.next()).toString());
        }
        ArrayList arrayList2 = new ArrayList();
        for (Object obj : arrayList) {
            if (((String) obj).length() > 0) {
                arrayList2.add(obj);
            }
        }
        return CollectionsKt.toSet(arrayList2);
    }

    public static SampleResult pickSample(Context context, Set<String> packages) {
        return PlaybackSampler.sample(context, packages);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws E {
        // The cast to E is unchecked and erased at run time, so the original throwable propagates
        // unchanged. The RuntimeException return type only lets callers write "throw
        // rethrowUnchecked(th)", so Java's checks treat the code after that statement as
        // unreachable.
        throw (E) thrown;
    }
}

// JNI glue for com.norberia.ytdl.audio.LameEncoder over libmp3lame; the Kotlin side writes the ID3v2 tag itself.
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <lame/lame.h>

static void text(JNIEnv *env, lame_t gf, const char *id, jstring s) {
    if (s == NULL) return;
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *c = (*env)->GetStringChars(env, s, NULL);
    unsigned short *u = malloc((n + 2) * sizeof(unsigned short));
    char *l = malloc(n + 1);
    int wide = 0;
    u[0] = 0xFEFF;
    for (jsize i = 0; i < n; i++) { u[i + 1] = c[i]; l[i] = (char) c[i]; wide |= c[i] > 0xFF; }
    u[n + 1] = 0; l[n] = 0;
    if (wide) id3tag_set_textinfo_utf16(gf, id, u); else id3tag_set_textinfo_latin1(gf, id, l);
    (*env)->ReleaseStringChars(env, s, c);
    free(u); free(l);
}

static jbyteArray bytes(JNIEnv *env, const unsigned char *b, int n) {
    jbyteArray out = (*env)->NewByteArray(env, n > 0 ? n : 0);
    if (out != NULL && n > 0) (*env)->SetByteArrayRegion(env, out, 0, n, (const jbyte *) b);
    return out;
}

JNIEXPORT jlong JNICALL Java_com_norberia_ytdl_audio_LameEncoder_nativeOpen(JNIEnv *env, jobject self,
        jint sampleRate, jint channels, jint bitrate, jstring title, jstring artist, jstring album, jbyteArray image) {
    lame_t gf = lame_init();
    if (gf == NULL) return 0;
    lame_set_in_samplerate(gf, sampleRate);
    lame_set_num_channels(gf, channels);
    lame_set_brate(gf, bitrate);
    lame_set_bWriteVbrTag(gf, 0);
    lame_set_write_id3tag_automatic(gf, 0);
    id3tag_init(gf);
    id3tag_add_v2(gf);
    text(env, gf, "TIT2", title);
    text(env, gf, "TPE1", artist);
    text(env, gf, "TALB", album);
    if (image != NULL) {
        jsize n = (*env)->GetArrayLength(env, image);
        jbyte *p = (*env)->GetByteArrayElements(env, image, NULL);
        id3tag_set_albumart(gf, (const char *) p, n);
        (*env)->ReleaseByteArrayElements(env, image, p, JNI_ABORT);
    }
    if (lame_init_params(gf) < 0) { lame_close(gf); return 0; }
    return (jlong) (intptr_t) gf;
}

JNIEXPORT jbyteArray JNICALL Java_com_norberia_ytdl_audio_LameEncoder_nativeEncode(JNIEnv *env, jobject self,
        jlong handle, jshortArray pcm, jint count) {
    lame_t gf = (lame_t) (intptr_t) handle;
    int frames = count / lame_get_num_channels(gf);
    int size = frames * 5 / 4 + 7200;
    unsigned char *out = malloc(size);
    jshort *p = (*env)->GetShortArrayElements(env, pcm, NULL);
    int n = lame_get_num_channels(gf) == 2
            ? lame_encode_buffer_interleaved(gf, p, frames, out, size)
            : lame_encode_buffer(gf, p, p, frames, out, size);
    (*env)->ReleaseShortArrayElements(env, pcm, p, JNI_ABORT);
    jbyteArray r = bytes(env, out, n);
    free(out);
    return r;
}

JNIEXPORT jbyteArray JNICALL Java_com_norberia_ytdl_audio_LameEncoder_nativeFlush(JNIEnv *env, jobject self, jlong handle) {
    unsigned char out[7200];
    return bytes(env, out, lame_encode_flush((lame_t) (intptr_t) handle, out, sizeof out));
}

JNIEXPORT void JNICALL Java_com_norberia_ytdl_audio_LameEncoder_nativeClose(JNIEnv *env, jobject self, jlong handle) {
    lame_close((lame_t) (intptr_t) handle);
}

JNIEXPORT jbyteArray JNICALL Java_com_norberia_ytdl_audio_LameEncoder_nativeId3Tag(JNIEnv *env, jobject self, jlong handle) {
    lame_t gf = (lame_t) (intptr_t) handle;
    size_t n = lame_get_id3v2_tag(gf, NULL, 0);
    unsigned char *b = malloc(n > 0 ? n : 1);
    n = lame_get_id3v2_tag(gf, b, n);
    jbyteArray r = bytes(env, b, (int) n);
    free(b);
    return r;
}

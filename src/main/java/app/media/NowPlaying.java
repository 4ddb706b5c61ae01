/*
 * Immutable snapshot of one playing track, holding the source package, text metadata, a duration
 * and an optional artwork bitmap. Equality and hashing cover every field including artwork, while
 * getDedupeKey uses only package and title, and getDisplayName builds a one-line label for
 * display.
 */
package app.media;

import android.graphics.Bitmap;

import kotlin.text.StringsKt;

import lambdas.Checks;

import java.util.Locale;
import java.util.Objects;

import shared.DataClassHelper;

public final class NowPlaying {

    public final String album;

    public final Bitmap artwork;

    public final String artist;
    public final long durationMs;

    public final String packageName;

    public final String title;

    public NowPlaying(String packageName, String title, String artist, String album, long durationMs, Bitmap artwork) {
        this.packageName = packageName;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.durationMs = durationMs;
        this.artwork = artwork;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NowPlaying)) {
            return false;
        }
        NowPlaying nowPlaying = (NowPlaying) other;
        return Objects.equals(this.packageName, nowPlaying.packageName) && Objects.equals(this.title, nowPlaying.title) && Objects.equals(this.artist, nowPlaying.artist) && Objects.equals(this.album, nowPlaying.album) && this.durationMs == nowPlaying.durationMs && Objects.equals(this.artwork, nowPlaying.artwork);
    }

    public final String getDedupeKey() {
        // Locale.ROOT keeps lowercasing independent of the device language, so "TITLE" and "Title"
        // from the same package give the same key; artist, album, duration and artwork play no
        // part. title must be non-null or this throws NullPointerException.
        String lowerCase = this.title.toLowerCase(Locale.ROOT);
        Checks.checkValue("toLowerCase(...)", lowerCase);
        String string = StringsKt.trim(lowerCase).toString();
        return this.packageName + "|" + string;
    }

    public final String getDisplayName() {
        String str = this.artist;
        // Example: artist "Queen" and title "Bohemian Rhapsody" give "Queen - Bohemian Rhapsody"
        // when isBlank is false for the artist; otherwise only the title is returned.
        if (!StringsKt.isBlank(str)) {
            return str + " - " + this.title;
        }
        return this.title;
    }

    @Override
    public int hashCode() {
        int d2 = DataClassHelper.addHash(this.title, this.packageName.hashCode() * 31, 31);
        int d3 = DataClassHelper.addHash(this.artist, d2, 31);
        int d4 = DataClassHelper.addHash(this.album, d3, 31);
        int iHashCode = (Long.hashCode(this.durationMs) + d4) * 31;
        Bitmap bitmap = this.artwork;
        // A null artwork contributes 0, while packageName must be non-null because its hashCode is
        // called directly.
        return iHashCode + (bitmap != null ? bitmap.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "NowPlaying(packageName=" + this.packageName + ", title=" + this.title + ", artist=" + this.artist + ", album=" + this.album + ", durationMs=" + this.durationMs
                + ", artwork=" + this.artwork + ")";
    }
}

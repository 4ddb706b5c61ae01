/*
 * Immutable record of one playback observation: the track, whether it is playing, and the
 * position. equals and hashCode use all three fields, so two samples match only when the track,
 * the playing flag and the position are all equal.
 */
package app.playback;

import app.media.NowPlaying;

import java.util.Objects;

public final class PlaybackSample {
    public final NowPlaying track;
    public final boolean playing;
    public final long position;

    public PlaybackSample(NowPlaying track, boolean playing, long position) {
        this.track = track;
        this.playing = playing;
        this.position = position;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlaybackSample)) {
            return false;
        }
        PlaybackSample sample = (PlaybackSample) obj;
        return Objects.equals(this.track, sample.track) && this.playing == sample.playing && this.position == sample.position;
    }

    @Override
    public final int hashCode() {
        // Combines the track, then playing, then position with a multiplier of 31, in the same
        // field order that equals checks.
        return Long.hashCode(this.position) + ((Boolean.hashCode(this.playing) + (this.track.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Sample(track=" + this.track + ", playing=" + this.playing + ", position=" + this.position + ")";
    }
}

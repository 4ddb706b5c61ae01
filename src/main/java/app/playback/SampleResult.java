/*
 * Holds the outcome of one query of playback state: an accessible flag, a session count and the
 * list of samples. pickSample chooses the sample to show.
 */
package app.playback;

import java.util.Iterator;
import java.util.List;

public final class SampleResult {
    public final boolean accessible;
    public final int sessions;
    /**
     * Typed as Object, but the constructor always stores a List, and pickSample casts it back to
     * Iterable and List.
     */
    public final Object samples;

    public SampleResult(boolean accessible, int sessions, List list) {
        this.accessible = accessible;
        this.sessions = sessions;
        this.samples = list;
    }

    // Prefers the first playing sample, otherwise the first sample, or null when there are none.
    public final PlaybackSample pickSample() {
        Object obj;
        // A linear scan that stops at the first playing sample. If no sample is playing, obj ends
        // as null. For example, [paused A, playing B] gives B.
        Iterator it = ((Iterable) this.samples).iterator();
        while (true) {
            if (!it.hasNext()) {
                obj = null;
                break;
            }
            obj = it.next();
            if (((PlaybackSample) obj).playing) {
                break;
            }
        }
        PlaybackSample playbackSample = (PlaybackSample) obj;
        if (playbackSample != null) {
            return playbackSample;
        }
        // Fallback when nothing is playing: [paused A, paused C] gives A, and an empty list gives
        // null.
        Object obj2 = this.samples;
        return (PlaybackSample) (!((List) obj2).isEmpty() ? ((List) obj2).get(0) : null);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SampleResult)) {
            return false;
        }
        SampleResult sampleResult = (SampleResult) obj;
        if (this.accessible != sampleResult.accessible) {
            return false;
        }
        // The samples are compared with list equality, so the same samples in a different order
        // make the results unequal.
        return this.sessions == sampleResult.sessions && this.samples.equals(sampleResult.samples);
    }

    @Override
    public final int hashCode() {
        return this.samples.hashCode() + ((Integer.hashCode(this.sessions) + (Boolean.hashCode(this.accessible) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "Result(accessible=" + this.accessible + ", sessions=" + this.sessions + ", samples=" + this.samples + ")";
    }
}

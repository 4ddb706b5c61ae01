// Stand-in for a music player app (e.g. YouTube Music): a real MediaSession whose controller MediaSessionManager.getActiveSessions returns under Robolectric.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.media.session.PlaybackState;
import android.os.SystemClock;
import java.util.List;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaSessionManager;

public final class MusicPlayerStub {
    public final String packageName;
    public final MediaSession session;
    public final MediaController controller;

    public MusicPlayerStub(String packageName, String title, String artist, String album, long durationMs, long positionMs, boolean playing) {
        Context context = RuntimeEnvironment.getApplication();
        this.packageName = packageName;
        session = new MediaSession(context, packageName);
        session.setActive(true);
        controller = session.getController();
        // The session is created by this process; its controller reports the player's package instead.
        shadowOf(controller).setPackageName(packageName);
        newTrack(title, artist, album, durationMs);
        setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, positionMs);
        // On a device, an active session shows up in getActiveSessions without extra calls; under
        // Robolectric the controller is added to the shadow manager by hand.
        manager().addController(controller);
    }

    private static ShadowMediaSessionManager manager() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager.class));
    }

    /** Starts a new track at position 0, keeping the play/pause state. */
    public void newTrack(String title, String artist, String album, long durationMs) {
        MediaMetadata metadata = new MediaMetadata.Builder()
                .putString(MediaMetadata.METADATA_KEY_TITLE, title)
                .putString(MediaMetadata.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadata.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadata.METADATA_KEY_DURATION, durationMs)
                .build();
        session.setMetadata(metadata);
        shadowOf(controller).executeOnMetadataChanged(metadata);
        if (controller.getPlaybackState() != null) setState(controller.getPlaybackState().getState(), 0);
    }

    public boolean isPlaying() {
        PlaybackState state = controller.getPlaybackState();
        return state != null && state.getState() == PlaybackState.STATE_PLAYING;
    }

    /** The position now: a playing session moves on with the (Robolectric) clock. */
    public long positionMs() {
        PlaybackState state = controller.getPlaybackState();
        if (!isPlaying()) return state == null ? 0 : state.getPosition();
        return state.getPosition() + (long) ((SystemClock.elapsedRealtime() - state.getLastPositionUpdateTime()) * state.getPlaybackSpeed());
    }

    public void play() {
        setState(PlaybackState.STATE_PLAYING, positionMs());
    }

    public void pause() {
        setState(PlaybackState.STATE_PAUSED, positionMs());
    }

    public void seekTo(long positionMs) {
        setState(controller.getPlaybackState().getState(), positionMs);
    }

    private void setState(int state, long positionMs) {
        // No MediaSession.Callback is set, so play, seek or skip commands sent through the
        // controller change nothing, unlike a real player.
        PlaybackState playback = new PlaybackState.Builder()
                .setActions(PlaybackState.ACTION_PLAY_PAUSE | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_SKIP_TO_NEXT)
                .setState(state, positionMs, state == PlaybackState.STATE_PLAYING ? 1f : 0f)
                .build();
        session.setPlaybackState(playback);
        shadowOf(controller).executeOnPlaybackStateChanged(playback);
    }

    /** Closes the player: its session ends and leaves the active sessions. */
    public void stop() {
        setState(PlaybackState.STATE_STOPPED, positionMs());
        List<MediaController> others = RuntimeEnvironment.getApplication().getSystemService(MediaSessionManager.class).getActiveSessions(null);
        ShadowMediaSessionManager manager = manager();
        // Rebuilding the list without this controller does by hand what the system does when a
        // session is released.
        manager.clearControllers();
        for (MediaController c : others) if (c != controller) manager.addController(c);
        shadowOf(controller).executeOnSessionDestroyed();
        session.release();
    }
}

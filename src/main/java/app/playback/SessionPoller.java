/*
 * Runnable that publishes from the service's media sessions, then posts itself back onto the
 * service handler 1000 ms later, so once posted it repeats until it is removed from that handler.
 */
package app.playback;

import com.norberia.ytdl.media.MediaSessionListenerService;

public final class SessionPoller implements Runnable {
    public final MediaSessionListenerService service;

    public SessionPoller(MediaSessionListenerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        MediaSessionListenerService service = this.service;
        service.publishFromSessions();
        // The next run is scheduled after publishing ends, so each gap is measured from the end of
        // the previous run.
        service.handler.postDelayed(this, 1000L);
    }
}

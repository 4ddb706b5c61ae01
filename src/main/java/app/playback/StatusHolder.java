/*
 * Process-wide volatile slots for the status text, the error text, a publish sink and a set of
 * known hosts. Any thread can read or replace them without locking.
 */
package app.playback;

import app.watcher.PublishCallback;

import java.util.Set;
import kotlin.collections.SetsKt;

public final class StatusHolder {
    public static volatile PublishCallback sink;
    public static volatile Set knownHosts = SetsKt.emptySet();
    public static volatile String status = "";
    public static volatile String error = "";

    /**
     * The two fields are written one after the other, so a reader on another thread can see the
     * new status together with the old error.
     */
    public static void setStatus(String status, String error) {
        StatusHolder.status = status;
        StatusHolder.error = error;
    }

    public static void setStatusText(String text) {
        // Clears any error while it sets the status.
        setStatus(text, "");
    }
}

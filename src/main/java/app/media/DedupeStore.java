/*
 * Opens the "norberia_dedupe" preferences file from the watcher service's application context in
 * mode 0, which is MODE_PRIVATE.
 */
package app.media;

import android.content.SharedPreferences;

import com.norberia.ytdl.download.WatcherService;

public final class DedupeStore {
    public final SharedPreferences prefs;

    public DedupeStore(WatcherService watcherService) {
        this.prefs = watcherService.getApplicationContext().getSharedPreferences("norberia_dedupe", 0);
    }
}

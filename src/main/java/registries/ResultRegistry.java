/*
 * Keeps callbacks, parsed results and pending results under string keys; unregister removes a key
 * from all three.
 */
package registries;

import android.os.Bundle;

import java.util.HashMap;

public class ResultRegistry {
    public final HashMap callbacks = new HashMap();
    public final HashMap parsedResults = new HashMap();
    public final Bundle pendingResults = new Bundle();

    public void unregister(String key) {
        callbacks.remove(key);
        parsedResults.remove(key);
        pendingResults.remove(key);
    }
}

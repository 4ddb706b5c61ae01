/*
 * Lets onResult calls reach onActivityResult with the same result object.
 */
package callbacks;

import androidx.activity.result.ActivityResultCallback;

public interface ResultCallback extends ActivityResultCallback {
    default void onResult(Object result) {
        onActivityResult(result);
    }
}

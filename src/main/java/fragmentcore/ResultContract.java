/*
 * An activity result contract whose final parseResult takes the intent first and forwards to the
 * overload that takes resultCode first.
 */
package fragmentcore;

import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;

public abstract class ResultContract extends ActivityResultContract {
    public final Object parseResult(Intent intent, int resultCode) {
        return parseResult(resultCode, intent);
    }
}

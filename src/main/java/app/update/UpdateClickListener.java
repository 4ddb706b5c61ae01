/*
 * Dialog button handler that opens the release's apkUrl with an ACTION_VIEW intent, and shows a
 * short toast instead if parsing the URI or starting the activity throws.
 */
package app.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class UpdateClickListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final Release release;

    public UpdateClickListener(Activity activity, Release release) {
        this.activity = activity;
        this.release = release;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Activity activity = this.activity;
        String str = this.release.apkUrl;
        try {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
            activity.startActivity(intent);
        } catch (Exception unused) {
            // 0 is Toast.LENGTH_SHORT.
            Toast.makeText(activity, "Could not open the link", 0).show();
        }
    }
}

/*
 * Routes clicks from MainActivity's buttons by action number. The actions start or stop
 * WatcherService; open the notification-listener, app-details or in-app settings screens; or open
 * a web page. Any other action goes to AppUtils.showHostDialog. Start and stop both call
 * refreshStatus afterwards so the screen shows the new service state.
 */
package app.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import com.norberia.ytdl.MainActivity;
import com.norberia.ytdl.SettingsActivity;
import com.norberia.ytdl.download.WatcherService;
import androidx.core.content.ContextCompat;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    public final MainActivity activity;

    public ActionClickListener(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    int zero = MainActivity.DEFAULT_VALUE;
                    activity.getClass();
                    // On API 33 and later, a missing notification permission is requested with
                    // request code 1. The service start below does not wait for the answer.
                    if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(activity, "android.permission.POST_NOTIFICATIONS") != 0) {
                        activity.requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
                    }
                    WatcherService.Companion.getClass();
                    // Stopping before starting means a click on an already running service stops
                    // it and then issues a fresh foreground start.
                    activity.stopService(new Intent(activity, WatcherService.class));
                    activity.startForegroundService(new Intent(activity, WatcherService.class));
                    activity.refreshStatus();
                    return;
                }
            case 1:
                {
                    int zero = MainActivity.DEFAULT_VALUE;
                    WatcherService.Companion.getClass();
                    lambdas.Checks.checkParam("context", activity);
                    activity.stopService(new Intent(activity, WatcherService.class));
                    activity.refreshStatus();
                    return;
                }
            case 2:
                {
                    int zero = MainActivity.DEFAULT_VALUE;
                    // Opens the system screen where notification-listener access is granted; no
                    // result is awaited.
                    activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
                    return;
                }
            case 3:
                {
                    int zero = MainActivity.DEFAULT_VALUE;
                    activity.getClass();
                    // startActivity is wrapped so that a device with no matching screen shows a
                    // short toast instead of crashing the click.
                    try {
                        activity.startActivity(new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    } catch (Exception e) {
                        Toast.makeText(activity, "Could not open the app settings", 0).show();
                    }
                    return;
                }
            case 4:
                {
                    int zero = MainActivity.DEFAULT_VALUE;
                    activity.startActivity(new Intent(activity, SettingsActivity.class));
                    return;
                }
            case 5:
                {
                    int zero = MainActivity.DEFAULT_VALUE;
                    activity.getClass();
                    try {
                        // Uses the same pattern for the web page: if no viewer can be started, a
                        // short toast appears.
                        activity.startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse("https://support.example/project")));
                    } catch (Exception e) {
                        Toast.makeText(activity, "Could not open the link", 0).show();
                    }
                    return;
                }
            default:
                {
                    int zero = MainActivity.DEFAULT_VALUE;
                    // Every action value not matched above ends here, including negative ones.
                    app.util.AppUtils.showHostDialog(activity);
                    return;
                }
        }
    }
}

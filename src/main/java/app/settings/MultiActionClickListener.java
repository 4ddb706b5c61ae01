/*
 * Serves three kinds of click in one class, picked by action. The meaning of payload depends on
 * the action: for 0 and 1 it is a status TextView of a SettingsActivity, and for anything else it
 * is a URL string to open. Actions 0 and 1 first write a progress line, then launch a coroutine in
 * the activity's lifecycle scope that fills in the outcome.
 */
package app.settings;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwnerKt;

import app.media.Settings;

import com.norberia.ytdl.SettingsActivity;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MultiActionClickListener implements View.OnClickListener {
    public final int action;
    public final Activity activity;
    public final Object payload;

    public MultiActionClickListener(Activity activity, Object payload, int action) {
        this.action = action;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                {
                    SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                    Settings settings = settingsActivity.settings;
                    if (settings == null) {
                        lambdas.Checks.throwUninitialized("settings");
                        throw null;
                    }
                    TextView statusText = (TextView) this.payload;
                    java.util.Objects.requireNonNull(statusText);
                    // The text joins the first and the second half of two separate getEndpoint
                    // results with a colon. BridgeStatusUpdater later replaces this text with the
                    // test outcome.
                    kotlin.Pair<String, Integer> endpoint = settings.getEndpoint();
                    kotlin.Pair<String, Integer> endpoint1 = settings.getEndpoint();
                    statusText.setText("Testing " + endpoint.getFirst() + ":" + endpoint1.getSecond() + "…");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BridgeStatusUpdater(settings, statusText));
                    return;
                }
            case 1:
                {
                    SettingsActivity settingsActivity = (SettingsActivity) this.activity;
                    Settings settings = settingsActivity.settings;
                    if (settings == null) {
                        lambdas.Checks.throwUninitialized("settings");
                        throw null;
                    }
                    TextView statusText = (TextView) this.payload;
                    java.util.Objects.requireNonNull(statusText);
                    // In embedded mode, YtDlpUpdateStatusTask checks for a newer yt-dlp.
                    // Otherwise, BridgeUpdater checks the remote bridge using settings.
                    if (settings.isEmbeddedMode()) {
                        statusText.setText("Looking for a newer yt-dlp…");
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new YtDlpUpdateStatusTask(settingsActivity, statusText));
                    } else {
                        statusText.setText("Looking for a newer bridge…");
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(settingsActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BridgeUpdater(settingsActivity, statusText, settings));
                    }
                    return;
                }
            default:
                {
                    Activity activity = this.activity;
                    String payload = (String) this.payload;
                    try {
                        activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(payload)));
                    } catch (Throwable e) {
                        Toast.makeText(activity, payload, 1).show();
                    }
                    return;
                }
        }
    }
}

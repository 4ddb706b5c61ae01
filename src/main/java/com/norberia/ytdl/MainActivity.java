/*
 * Main settings screen. onCreate builds the preset spinner, three preference switches and the
 * action buttons, shows the app version, and starts background work: a media status poller, an
 * optional embedded bridge and a once-a-day update check. onResume re-syncs the spinner, shows
 * notification-access and watcher status, and starts WatcherService when it is not already
 * running. All preference reads go through the settings field, which onCreate must assign before
 * anything else uses it.
 */
package com.norberia.ytdl;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import com.norberia.ytdl.download.WatcherService;

import lambdas.Checks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import app.settings.ActionClickListener;
import app.settings.MediaStatusPoller;
import app.settings.PaddingInsetsListener;
import app.settings.PresetSpinnerListener;
import app.settings.SettingToggleListener;
import app.settings.UpdateChecker;
import app.settings.YtDlpUpdateToast;

import app.media.Preset;
import app.media.Settings;

import app.ytdlp.BridgeState;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class MainActivity extends AppCompatActivity {
    public static final int DEFAULT_VALUE;
    /**
     * Assigned in onCreate; every read checks it for null and ends in a throw through
     * Checks.throwUninitialized if it is still unset.
     */
    public Settings settings;

    static {
        DEFAULT_VALUE = 0;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        View requireViewById = findViewById(R.id.root);
        Checks.checkValue("findViewById(...)", requireViewById);

        {
            float f = getResources().getDisplayMetrics().density;

            // 16 dp converted to pixels and rounded to nearest: at density 2.75, 16 × 2.75 + 0.5 =
            // 44.5, cast to 44.
            ViewCompat.setOnApplyWindowInsetsListener(requireViewById, new PaddingInsetsListener((int) ((f * 16) + 0.5f)));
        }
        this.settings = Settings.get(this);

        Spinner spinner = (Spinner) findViewById(R.id.presetSpinner);
        Preset[] presets = Preset.values();
        ArrayList list = new ArrayList<>(presets.length);
        for (Preset preset : presets) {
            list.add(preset.label);
        }
        spinner.setAdapter(new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, list));
        // Selects the stored preset before the listener is attached, so this first selection
        // reaches no listener.
        syncSpinner();
        spinner.setOnItemSelectedListener(
                new PresetSpinnerListener(this, presets));

        // Each switch starts from its stored preference, true when never saved, and its listener
        // is told apart by index 0, 1 or 2.
        CompoundButton compoundButton = (CompoundButton) findViewById(R.id.autostartSwitch);
        {
            Settings settings = this.settings;
            if (settings == null) {
                Checks.throwUninitialized("settings");
                throw null;
            }
            compoundButton.setChecked(settings.prefs.getBoolean("auto_download", true));
        }
        compoundButton.setOnCheckedChangeListener(new SettingToggleListener(this, 0));

        CompoundButton compoundButton2 = (CompoundButton) findViewById(R.id.metadataSwitch);
        {
            Settings settings = this.settings;
            if (settings == null) {
                Checks.throwUninitialized("settings");
                throw null;
            }
            compoundButton2.setChecked(settings.prefs.getBoolean("embed_metadata", true));
        }
        compoundButton2.setOnCheckedChangeListener(new SettingToggleListener(this, 1));

        CompoundButton compoundButton3 = (CompoundButton) findViewById(R.id.artSwitch);
        {
            Settings settings = this.settings;
            if (settings == null) {
                Checks.throwUninitialized("settings");
                throw null;
            }
            compoundButton3.setChecked(settings.prefs.getBoolean("embed_thumbnail", true));
        }
        compoundButton3.setOnCheckedChangeListener(new SettingToggleListener(this, 2));

        ((Button) findViewById(R.id.btnCookies)).setOnClickListener(new ActionClickListener(this, 0));
        ((Button) findViewById(R.id.btnStartWatcher)).setOnClickListener(
                new ActionClickListener(this, 1));
        ((Button) findViewById(R.id.btnGrant)).setOnClickListener(
                new ActionClickListener(this, 2));

        // Optional in the layout: findViewById gives null when the id is absent, so these
        // listeners are attached only when the button exists.
        Button button = (Button) findViewById(R.id.btnCookiesReset);
        if (button != null) {
            button.setOnClickListener(new ActionClickListener(this, 3));
        }
        ((Button) findViewById(R.id.btnFolder)).setOnClickListener(
                new ActionClickListener(this, 4));

        Button button2 = (Button) findViewById(R.id.btnFolderReset);
        if (button2 != null) {
            button2.setOnClickListener(new ActionClickListener(this, 5));
        }

        Button button3 = (Button) findViewById(R.id.btnUpToYtdlp);
        if (button3 != null) {
            button3.setOnClickListener(new ActionClickListener(this, 6));
        }

        // Any failure reading the package info leaves it null, and the version text falls back to
        // "?" and code 0.
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Throwable unused) {
        }

        final String version = packageInfo != null ? packageInfo.versionName : "?";
        String nonNullVersion = version == null ? "?" : version;
        final int versionCode = packageInfo != null ? packageInfo.versionCode : 0;

        ((TextView) findViewById(R.id.versionInfo)).setText(
                getString(R.string.version_info, nonNullVersion, Integer.valueOf(versionCode)));

        Settings settings = this.settings;
        if (settings == null) {
            Checks.throwUninitialized("settings");
            throw null;
        }
        // The setup screen opens on every create while seen_intro is false.
        if (!settings.prefs.getBoolean("seen_intro", false)) {
            startActivity(new Intent(this, SetupActivity.class));
        }

        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new MediaStatusPoller(this));

        {
            Settings settings2 = this.settings;
            if (settings2 == null) {
                Checks.throwUninitialized("settings");
                throw null;
            }
            // The bridge start is tried only in embedded mode; its result is just logged, and the
            // screen continues either way.
            if (settings2.isEmbeddedMode()) {
                if (BridgeState.start(this)) {
                    Log.i("NorbeRia", "the bridge inside the app was started");
                } else {
                    Log.e("NorbeRia", "the bridge inside the app could not be started");
                }
            }
        }
        {
            Settings settings3 = this.settings;
            if (settings3 == null) {
                Checks.throwUninitialized("settings");
                throw null;
            }
            if (settings3.isEmbeddedMode()) {
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new YtDlpUpdateToast(this));
            }
        }

        {
            final long currentTimeMillis = System.currentTimeMillis();
            Settings settings4 = this.settings;
            if (settings4 == null) {
                Checks.throwUninitialized("settings");
                throw null;
            }
            // A missing timestamp reads as 0, so the first run always checks; otherwise a check
            // runs once 86,400,000 ms have passed, e.g. last at 1,000 and now at 86,401,000.
            long j = settings4.prefs.getLong("last_update_check", 0L);
            long dayInMs = 86_400_000L;
            if (currentTimeMillis - j >= dayInMs) {
                Settings settings5 = this.settings;
                if (settings5 == null) {
                    Checks.throwUninitialized("settings");
                    throw null;
                }
                {
                    Settings settings6 = settings5;
                    // The time is saved before the check is launched, so the next check waits a
                    // day whatever this one's outcome.
                    settings6.prefs.edit().putLong("last_update_check", currentTimeMillis).apply();
                }
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new UpdateChecker(this));
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Re-aligns the spinner on each resume so a preset stored while this screen was hidden is
        // shown.
        syncSpinner();

        refreshStatus();

        {
            WatcherService.Companion.getClass();
            // When the watcher already runs, this early return skips the permission request, the
            // service start and the second refresh.
            if (WatcherService.isRunning) {
                return;
            }
            // On API 33 and up, notification permission is requested when not granted; the request
            // does not block, so the service start below follows at once.
            if (Build.VERSION.SDK_INT >= 33 &&
                    ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
                requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1);
            }
            startForegroundService(new Intent(this, WatcherService.class));
        }
        // Refreshes again after starting the service so the watch status reads the flag anew.
        refreshStatus();
    }

    /**
     * Any throwable from reading enabled listener packages or from the cast is wrapped by
     * ResultKt.createFailure; a Failure result becomes false, so errors count as no access.
     */
    public final boolean isNotificationAccessGranted() {
        Object granted;
        try {
            Set set = NotificationManagerCompat.getEnabledListenerPackages(this);
            String packageName = getPackageName();
            granted = ((HashSet) set).contains(packageName);
        } catch (Throwable th) {
            granted = ResultKt.createFailure(th);
        }
        Boolean fallback = Boolean.FALSE;

        if (granted instanceof Result.Failure) {
            granted = fallback;
        }
        return ((Boolean) granted).booleanValue();
    }

    /**
     * The grant button is shown only while access is missing; the watcher text follows
     * WatcherService.isRunning at call time.
     */
    public final void refreshStatus() {
        boolean notificationAccessGranted = isNotificationAccessGranted();
        ((TextView) findViewById(R.id.status)).setText(notificationAccessGranted
                ? "\u2713 Notification access granted"
                : "\u2717 Notification access needed to detect playing songs");

        ((Button) findViewById(R.id.btnGrant)).setVisibility(notificationAccessGranted ? View.GONE : View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.watchStatus);

        WatcherService.Companion.getClass();
        tv.setText(WatcherService.isRunning
                ? "\u25cf Watching for new tracks"
                : "\u25cb Watcher stopped");
    }

    public final void syncSpinner() {
        Spinner spinner = (Spinner) findViewById(R.id.presetSpinner);
        Preset[] values = Preset.values();
        Settings settings = this.settings;
        if (settings == null) {
            Checks.throwUninitialized("settings");
            throw null;
        }
        // A preset not found in values gives a negative index, which falls back to the first
        // entry; the same index picks the description text.
        int index = ArraysKt.indexOf(values, settings.getPreset());
        if (index < 0) {
            index = 0;
        }
        // setSelection is skipped when the position already matches, avoiding a needless selection
        // change.
        if (spinner.getSelectedItemPosition() != index) {
            spinner.setSelection(index);
        }
        ((TextView) findViewById(R.id.presetDescription)).setText(
                values[index].description);
    }
}

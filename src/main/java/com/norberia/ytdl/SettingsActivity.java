/*
 * Builds the settings screen from saved preferences and wires each control to a listener object
 * that carries this activity and a mode number, so saving and toggling happen in those listeners
 * rather than here. onCreate finds the views, fills them from the SharedPreferences held by
 * Settings, and only then attaches listeners, so loading values does not fire them. The public
 * fields keep the views and settings that the listeners and helper methods reach back into;
 * onCreate must therefore run before updateBridgeFields, populatePackages or updateCookiesStatus.
 * populatePackages rebuilds one checkbox per music app, gathered from installed packages and live
 * media sessions, and a lifecycle coroutine checks the bridge status without holding up onCreate.
 */
package com.norberia.ytdl;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.session.MediaController;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.LifecycleOwnerKt;

import app.settings.BackendRadioListener;
import app.settings.BridgeStatusUpdater;
import app.settings.MultiActionClickListener;
import app.settings.PackageWatchToggleListener;
import app.settings.PaddingInsetsListener;
import app.settings.SettingsClickListener;
import app.settings.SettingsSaveClickListener;
import actions.SliderLabelListener;

import com.norberia.ytdl.bridge.BridgeClient;
import com.google.android.material.materialswitch.MaterialSwitch;

import app.media.AppCatalog;
import app.media.DetectedApp;
import app.media.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.Pair;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import results.ResultCallback;

import sorting.AppLabelComparator;

import ui.ViewHelpers;

/**
 * The settings screen: the bridge connection, the watched-app list, the song
 * filter sliders and the cookies status.
 */
public final class SettingsActivity extends AppCompatActivity {

    public LinearLayout packagesBox;
    public TextView packagesHint;
    public EditText host;
    public EditText port;
    public EditText token;
    public MaterialSwitch embeddedSwitch;
    public EditText cookiesInput;
    public MaterialSwitch watchAllSwitch;
    public EditText feedUrl;
    public TextView infoText;
    public TextView updateLabel;
    public EditText pairingCode;
    public TextView cookiesStatus;
    /**
     * Assigned in onCreate and read by every helper method; it is null until then.
     */
    public Settings settings;
    public EditText packagesInput;

    /**
     * Registered in the constructor because AndroidX only allows registerForActivityResult before
     * the activity reaches the STARTED state.
     */
    public final ActivityResultLauncher<String[]> resultLauncher;

    public SettingsActivity() {
        resultLauncher = registerForActivityResult(new ActivityResultContracts.OpenDocument(), new ResultCallback(this));
    }

    /** A client for the bridge as the settings describe it; no token in embedded mode. */
    public static final BridgeClient buildBridgeClient(SettingsActivity activity, Settings settings) {
        // The endpoint pair holds the host first and the port second; it is fetched twice, once
        // for each half.
        String bridgeHost = settings.getEndpoint().getFirst();
        int bridgePort = settings.getEndpoint().getSecond().intValue();
        // The token stays empty in embedded mode; otherwise it is the saved token with surrounding
        // whitespace trimmed.
        String bridgeToken = "";
        if (!settings.isEmbeddedMode()) {
            bridgeToken = settings.prefs.getString("bridge_token", "").trim();
        }
        return new BridgeClient(bridgeHost, bridgePort, bridgeToken, settings.getBridgeScheme(),
                settings.getBridgePath());
    }

    /**
     * Shows each slider's raw progress with its unit. The playback slider counts seconds, while
     * its preference is stored in milliseconds.
     */
    public static final void updateSliderLabels(TextView minDurationLabel, SeekBar minDurationSeek,
            TextView dedupeLabel, SeekBar dedupeSeek, TextView playbackLabel, SeekBar playbackSeek) {
        minDurationLabel.setText("Minimum track length: " + minDurationSeek.getProgress() + "s");
        dedupeLabel.setText("Skip re-downloading within: " + dedupeSeek.getProgress() + "h");
        playbackLabel.setText("Start downloading after: " + playbackSeek.getProgress() + "s of playback");
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        View root = findViewById(R.id.settingsRoot);
        // Converts 16 dp to pixels, rounding to the nearest pixel: at density 2.0 this gives 32.5,
        // which truncates to 32.
        ViewCompat.setOnApplyWindowInsetsListener(root, new PaddingInsetsListener((int) (16 * getResources().getDisplayMetrics().density + 0.5f)));

        settings = Settings.get(this);

        // The bridge connection (advanced).
        host = findViewById(R.id.bridgeHost);
        port = findViewById(R.id.bridgePort);
        token = findViewById(R.id.bridgeToken);
        embeddedSwitch = findViewById(R.id.embeddedSwitch);
        cookiesInput = findViewById(R.id.cookiesFile);
        watchAllSwitch = findViewById(R.id.watchAllSwitch);

        // Plain preferences (destination, filters).
        EditText folderNameInput = findViewById(R.id.folderName);
        EditText artistBlocklistInput = findViewById(R.id.artistBlocklist);
        SeekBar minDurationSeek = findViewById(R.id.minDurationSeek);
        TextView minDurationLabel = findViewById(R.id.minDurationLabel);
        SeekBar dedupeSeek = findViewById(R.id.dedupeHoursSeek);
        TextView dedupeLabel = findViewById(R.id.dedupeHoursLabel);
        SeekBar playbackSeek = findViewById(R.id.playbackSeek);
        TextView playbackLabel = findViewById(R.id.playbackLabel);
        MaterialSwitch deleteAfterSwitch = findViewById(R.id.deleteAfterSwitch);

        // ---- Watched apps
        packagesInput = findViewById(R.id.watchedPackages);
        packagesBox = findViewById(R.id.packagesBox);
        packagesHint = findViewById(R.id.packagesHint);

        feedUrl = findViewById(R.id.feedUrl);
        infoText = updateLabel = findViewById(R.id.updateLabel);
        pairingCode = findViewById(R.id.pairingCode);
        // The fields at raw view ids are looked up here, and the feed URL is filled at once.
        feedUrl.setText(settings.getCustomFeedUrl());

        // Sync toggle
        embeddedSwitch.setChecked(settings.isEmbeddedMode());
        updateBridgeFields();
        embeddedSwitch.setOnCheckedChangeListener(new PackageWatchToggleListener(this, 1));

        ((Button) findViewById(R.id.btnHelp)).setOnClickListener(new SettingsClickListener(this, 9));
        folderNameInput.setText(settings.getFolderName());
        artistBlocklistInput.setText(settings.prefs.getString("artist_blocklist", ""));

        packagesInput.setText(settings.prefs.getString("watched_packages",
                "com.google.android.apps.youtube.music,app.revanced.android.youtube.music"));
        // The manual package list can only be edited when watching all apps is off; both reads
        // default to true, so a fresh install starts with the list disabled.
        packagesInput.setEnabled(!settings.prefs.getBoolean("watch_all_apps", true));
        watchAllSwitch.setChecked(settings.prefs.getBoolean("watch_all_apps", true));
        watchAllSwitch.setOnCheckedChangeListener(new PackageWatchToggleListener(this, 2));

        int minDur = settings.prefs.getInt("min_duration_sec", 60);
        // Each stored value is passed to clampValue with a per-slider bound (600 s, 168 h, 300 s)
        // before it becomes the progress. This happens before the seek listeners are attached
        // below.
        minDurationSeek.setProgress(ViewHelpers.clampValue(minDur, 600));
        int dedupe = settings.prefs.getInt("dedupe_hours", 72);
        dedupeSeek.setProgress(ViewHelpers.clampValue(dedupe, 168));
        // Stored in milliseconds and shown in whole seconds. The default 20000 becomes 20, and
        // integer division drops any remainder, so 20999 also becomes 20.
        long minPlaySeconds = settings.prefs.getLong("min_playback_ms", 20_000L) / 1000L;
        playbackSeek.setProgress(ViewHelpers.clampValue((int) minPlaySeconds, 300));

        deleteAfterSwitch.setChecked(settings.prefs.getBoolean("delete_after_transfer", true));

        // Fills the labels once from the loaded values, because the slider listeners are only
        // attached afterwards.
        updateSliderLabels(minDurationLabel, minDurationSeek, dedupeLabel, dedupeSeek, playbackLabel, playbackSeek);

        // All three listeners get all three label and slider pairs, and only the trailing index
        // tells them apart.
        minDurationSeek.setOnSeekBarChangeListener(new SliderLabelListener(this, minDurationLabel, minDurationSeek,
                dedupeLabel, dedupeSeek, playbackLabel, playbackSeek, 0));
        dedupeSeek.setOnSeekBarChangeListener(new SliderLabelListener(this, minDurationLabel, minDurationSeek,
                dedupeLabel, dedupeSeek, playbackLabel, playbackSeek, 1));
        playbackSeek.setOnSeekBarChangeListener(new SliderLabelListener(this, minDurationLabel, minDurationSeek,
                dedupeLabel, dedupeSeek, playbackLabel, playbackSeek, 2));

        ((Button) findViewById(R.id.detectAppsButton)).setOnClickListener(new SettingsClickListener(this, 0));
        ((Button) findViewById(R.id.supportButton)).setOnClickListener(new SettingsClickListener(this, 1));

        // ---- Setup buttons
        TextView statusText = findViewById(R.id.statusText);
        Button finishButton = findViewById(R.id.finishSetup);
        Button modeButton = findViewById(R.id.syncModePhone);
        Button fixPhoneBridge = findViewById(R.id.fixPhoneBridge);
        finishButton.setOnClickListener(new MultiActionClickListener(this, statusText, 0));
        modeButton.setOnClickListener(new MultiActionClickListener(this, statusText, 1));
        // The mode button's text reflects the current mode: one string for embedded mode, the
        // other for a separate bridge.
        modeButton.setText(settings.isEmbeddedMode() ? getString(R.string.setup_phone) : getString(R.string.setup_watch));

        // ---- The Termux button shows only for a bridge on this phone.
        fixPhoneBridge.setOnClickListener(new SettingsClickListener(this, 2));
        if (!settings.isEmbeddedMode()) {
            String bh = settings.getBridgeHost().trim();
            if (bh.equals("127.0.0.1") || bh.equals("localhost") || bh.equals("::1")) {
                fixPhoneBridge.setVisibility(View.VISIBLE);
                // A failure anywhere in the power-manager query falls back to the default label
                // instead of breaking the screen.
                try {
                    PowerManager pm = getSystemService(PowerManager.class);
                    if (pm != null && pm.isIgnoringBatteryOptimizations("com.termux")) {
                        fixPhoneBridge.setText("Termux: battery exemption given");
                    } else {
                        fixPhoneBridge.setText("Fix the phone bridge (Termux)");
                    }
                } catch (Throwable ignored) {
                    fixPhoneBridge.setText("Fix the phone bridge (Termux)");
                }
            } else {
                fixPhoneBridge.setVisibility(View.GONE);
            }
        } else {
            fixPhoneBridge.setVisibility(View.GONE);
        }

        // ---- Connection status, loaded in the background
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE,
                CoroutineStart.DEFAULT, new BridgeStatusUpdater(settings, statusText));

        Button connectYtm = findViewById(R.id.connectYtmButton);
        // This is null-checked so the screen still works with a layout that has no such button.
        if (connectYtm != null) connectYtm.setOnClickListener(new SettingsClickListener(this, 3));

        // ---- Cookies
        cookiesStatus = findViewById(R.id.cookiesStatus);
        ((Button) findViewById(R.id.watchForCookies)).setOnClickListener(new SettingsClickListener(this, 4));
        ((Button) findViewById(R.id.openCookiesList)).setOnClickListener(new SettingsClickListener(this, 5));
        // Shows the cookies state as soon as the screen opens.
        updateCookiesStatus();

        ((Button) findViewById(R.id.scanForMusic)).setOnClickListener(new SettingsClickListener(this, 6));

        ((Button) findViewById(R.id.radioHelpBtn)).setOnClickListener(new SettingsClickListener(this, 7));

        ((Button) findViewById(R.id.importClipboardUrl)).setOnClickListener(new SettingsClickListener(this, 8));

        ((Button) findViewById(R.id.save)).setOnClickListener(new SettingsSaveClickListener(this, folderNameInput, artistBlocklistInput, deleteAfterSwitch));

        // ---- Backend radios
        RadioButton rbPython = findViewById(R.id.rbPython);
        RadioButton rbBridge = findViewById(R.id.rbBridge);
        RadioGroup backendGroup = findViewById(R.id.backendRadioGroup);
        // Any save location other than exactly "bridge" selects the Python radio. The radio is
        // checked before its group listener is attached.
        if (settings.getSaveLocation().equals("bridge")) {
            rbBridge.setChecked(true);
        } else {
            rbPython.setChecked(true);
        }
        backendGroup.setOnCheckedChangeListener(new BackendRadioListener(this, 0));

        // The first list is built with the watch-all state just loaded into the switch.
        populatePackages(watchAllSwitch.isChecked());
    }

    /**
     * Each call reloads the host, port and token from preferences, so text typed but not yet saved
     * is replaced. In embedded mode the fields are blanked and disabled together with both backend
     * radios.
     */
    public final void updateBridgeFields() {
        boolean emb = embeddedSwitch.isChecked();
        host.setEnabled(!emb);
        port.setEnabled(!emb);
        token.setEnabled(!emb);
        View rb1 = findViewById(R.id.rbBridge);
        // The radios are looked up again and null-checked here, so this method does not rely on
        // onCreate having found them.
        if (rb1 != null) rb1.setEnabled(!emb);
        View rb2 = findViewById(R.id.rbPython);
        if (rb2 != null) rb2.setEnabled(!emb);

        host.setText(emb ? "" : settings.getBridgeHost());
        if (emb) {
            port.setText("");
        } else {
            SharedPreferences tmpPrefs = settings.prefs;
            // A saved port takes priority over bridge_port; both fall back to 8765.
            int selPort = tmpPrefs.contains("bridge_saved_port")
                    ? tmpPrefs.getInt("bridge_saved_port", 8765)
                    : tmpPrefs.getInt("bridge_port", 8765);
            port.setText(String.valueOf(selPort));
        }
        token.setText(emb ? "" : settings.prefs.getString("bridge_token", "").trim());
    }

    public final void populatePackages(boolean autoAll) {
        // Clearing first lets repeated calls rebuild the list without leaving duplicate
        // checkboxes.
        packagesBox.removeAllViews();
        List<String> musicPackages = AppCatalog.musicPackages;
        PackageManager pm = getPackageManager();
        // Entries are added through AppCatalog.addApp with a flag; how it handles a package that
        // is already present is up to that method. Insertion order is kept until the sort below.
        LinkedHashMap<String, DetectedApp> found = new LinkedHashMap<>();

        // Installed apps: the catalogue's known apps first, then known packages and name matches.
        try {
            List<ApplicationInfo> installed = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            // Indexing installed apps by package name lets each catalogue entry be matched with a
            // single lookup.
            LinkedHashMap<String, ApplicationInfo> byPackage = new LinkedHashMap<>();
            for (ApplicationInfo info : installed) {
                byPackage.put(info.packageName, info);
            }
            // Catalogue apps go in first, in catalogue order, and only if they are installed; they
            // are flagged true.
            for (Pair<String, String> known : AppCatalog.knownApps) {
                String knownPackage = known.getFirst();
                String knownLabel = known.getSecond();
                ApplicationInfo info = byPackage.get(knownPackage);
                if (info == null) {
                    continue;
                }
                AppCatalog.addDetected(found, knownPackage, AppCatalog.getAppLabel(pm, info), true);
            }
            nextApp:
            for (ApplicationInfo info : installed) {
                String packageName = info.packageName;
                // Skips packages whose name begins with com.android, ignoring case.
                if (packageName.toLowerCase(Locale.ROOT).contains("android")
                        && packageName.regionMatches(true, 0, "com.android", 0, "com.android".length())) {
                    continue;
                }
                // An exact, case-insensitive match with a known music package adds it flagged
                // true, and the labelled continue skips the keyword test for it.
                for (String knownPackage : AppCatalog.musicPackages) {
                    if (knownPackage.equalsIgnoreCase(packageName)) {
                        AppCatalog.addDetected(found, packageName, AppCatalog.getAppLabel(pm, info), true);
                        continue nextApp;
                    }
                }
                String lower = packageName.toLowerCase(Locale.ROOT);
                // Otherwise the first keyword contained in the lowercased package name adds it
                // flagged false; the break stops a second match from adding it again.
                for (String keyword : AppCatalog.musicHints) {
                    if (lower.contains(keyword)) {
                        AppCatalog.addDetected(found, packageName, AppCatalog.getAppLabel(pm, info), false);
                        break;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        // Apps with an active media session right now.
        List<String> activePackages;
        try {
            Iterable<MediaController> controllers = ViewHelpers.activeMediaControllers(this);
            if (controllers != null) {
                List<String> names = new ArrayList<>();
                for (MediaController controller : controllers) {
                    names.add(controller.getPackageName());
                }
                List<String> nonBlank = new ArrayList<>();
                for (String name : names) {
                    if (!name.trim().isEmpty()) {
                        nonBlank.add(name);
                    }
                }
                // Drops blank names and duplicates while keeping first-seen order: [a, " ", a, b]
                // becomes [a, b].
                activePackages = new ArrayList<>(new LinkedHashSet<>(nonBlank));
            } else {
                activePackages = Collections.emptyList();
            }
        } catch (Throwable e) {
            activePackages = Collections.emptyList();
        }
        for (String pkg : activePackages) {
            ApplicationInfo info;
            try {
                // A package that cannot be resolved still gets listed, with its package name
                // standing in as its label.
                info = pm.getApplicationInfo(pkg, 0);
            } catch (Throwable e) {
                info = null;
            }
            String label = info != null ? AppCatalog.getAppLabel(pm, info) : pkg;
            AppCatalog.addDetected(found, pkg, label, false);
        }

        Collection<DetectedApp> values = found.values();
        Comparator<DetectedApp> comparator = new AppLabelComparator(3);
        List<DetectedApp> detectedList;
        // Sorting is skipped for zero or one entry. The sorted result from Arrays.asList is
        // fixed-size.
        if (values.size() <= 1) {
            detectedList = new ArrayList<>(values);
        } else {
            DetectedApp[] sorted = values.toArray(new DetectedApp[0]);
            Arrays.sort(sorted, comparator);
            detectedList = Arrays.asList(sorted);
        }

        // With nothing detected, only the hint changes and the box stays empty.
        if (detectedList.isEmpty()) {
            packagesHint.setText(
                    "No music apps found. Any app that plays music still works - this list is only there to show what is on the phone.");
            return;
        }

        // The hint depends on whether watch-all is on, because in that mode ticking boxes narrows
        // the watch to just those apps.
        packagesHint.setText(autoAll
                ? "Everything that plays music is picked up already. These are on this phone - tick them only if you want to watch just these."
                : "Tap the apps you want watched:");
        Set<String> watched = new HashSet<>();
        String raw = settings.prefs.getString("watched_packages",
                "com.google.android.apps.youtube.music,app.revanced.android.youtube.music");
        // Splits the stored comma list and drops blank entries, so "a, b,,c" gives {a, b, c}. The
        // default list matches the one onCreate shows.
        for (String p : raw.split(",")) {
            if (!p.trim().isEmpty()) {
                watched.add(p.trim());
            }
        }
        for (DetectedApp detected : detectedList) {
            CheckBox cb = new CheckBox(this);
            cb.setText(detected.label + "\n" + detected.packageName);
            cb.setTextSize(12);
            cb.setChecked(watched.contains(detected.packageName));
            // The tag holds the package name, so the shared listener can tell which app a checkbox
            // stands for.
            cb.setTag(detected.packageName);
            cb.setOnCheckedChangeListener(new PackageWatchToggleListener(this, 0));
            packagesBox.addView(cb);
        }
    }

    public final void updateCookiesStatus() {
        String name = settings.prefs.getString("cookies_file_name", "").trim();
        // A blank or missing file name shows the no-cookies text; otherwise the name is inserted
        // into the cookies_set string.
        cookiesStatus.setText(name.isEmpty() ? getString(R.string.no_cookies_yet) : getString(R.string.cookies_set, name));
    }
}

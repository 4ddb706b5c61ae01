/*
 * Runs a setup wizard whose pages come from SetupStep. showStep records the step and swaps a
 * freshly inflated page into the content frame. It then updates the title, subtitle, counter and
 * the three footer buttons, and wires the page's own widgets from the shared Settings object.
 * onCreate binds the views, gives the back, skip and next buttons SetupClickListener instances
 * with codes 0 to 2, and shows the WHERE page; pages add codes 3 to 5 for their own buttons.
 * Widget listeners receive this activity, and refreshStatus shows notification-listener and
 * battery-optimisation state, rerunning on resume while the ACCESS page is showing.
 */
package com.norberia.ytdl;

import kotlin.NoWhenBranchMatchedException;

import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;

import lambdas.Checks;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import app.settings.SetupClickListener;
import app.settings.PresetSelectListener;
import app.settings.NameInputHandler;
import app.settings.NameTextWatcher;
import app.settings.SetupStep;
import app.settings.BackendRadioListener;
import app.settings.PaddingInsetsListener;

import app.media.Settings;
import app.media.Preset;
import androidx.core.app.NotificationManagerCompat;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.ArraysKt;
import kotlin.text.StringsKt;

/**
 * First-run setup wizard: where to save, what kind of download, notification and battery
 * access, then a summary.
 */
public final class SetupActivity extends AppCompatActivity {

    /**
     * Loaded in onCreate through Settings.get and read by the pages at ordinals 0, 1 and 3 and by
     * updateSummary; every read checks for null, so reading it before onCreate ends in an
     * exception.
     */
    public Settings settings;
    /**
     * Current page; showStep writes it first, and onResume reads it to decide whether the status
     * lines need refreshing.
     */
    public SetupStep step = SetupStep.WHERE;

    /**
     * Holds the current page only; showStep empties it and adds one newly inflated page each time.
     */
    public FrameLayout content;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public TextView counterLabel;
    /**
     * Footer buttons shared by all pages; showStep changes their visibility, and the next button's
     * text, per step.
     */
    public Button backButton;
    public Button skipButton;
    public Button nextButton;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        // Lets the window draw behind the system bars; the window insets go to a
        // PaddingInsetsListener on the root instead.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_setup);
        View root = findViewById(R.id.setupRoot);
        Checks.checkValue("findViewById(...)", root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new PaddingInsetsListener(0));
        // Must run before showStep, because the pages read settings while they are being built.
        settings = Settings.get(this);
        content = (FrameLayout) findViewById(R.id.setupContent);
        titleLabel = (TextView) findViewById(R.id.setupTitle);
        subtitleLabel = (TextView) findViewById(R.id.setupSubtitle);
        counterLabel = (TextView) findViewById(R.id.setupCounter);
        backButton = (Button) findViewById(R.id.setupBack);
        skipButton = (Button) findViewById(R.id.setupSkip);
        nextButton = (Button) findViewById(R.id.setupNext);
        // Codes 0, 1 and 2 tell the shared SetupClickListener type which footer button it is
        // attached to; pages add 3, 4 and 5 for their own buttons.
        View view = backButton;
        if (view == null) {
            Checks.throwUninitialized("backButton");
            throw null;
        } else {
            view.setOnClickListener(new SetupClickListener(this, 0));
            view = skipButton;
            if (view == null) {
                Checks.throwUninitialized("skipButton");
                throw null;
            } else {
                view.setOnClickListener(new SetupClickListener(this, 1));
                view = nextButton;
                if (view == null) {
                    Checks.throwUninitialized("nextButton");
                    throw null;
                } else {
                    view.setOnClickListener(new SetupClickListener(this, 2));
                    // The saved-state Bundle is not consulted here, so a recreated activity also
                    // starts at WHERE.
                    this.showStep(SetupStep.WHERE);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Notification access and battery exemption can change in system settings while this
        // activity is paused, so the ACCESS page re-reads them when the user returns.
        if (step == SetupStep.ACCESS) {
            this.refreshStatus();
        }
    }

    /**
     * Callers run this only while step is ACCESS, after that page has been inflated, because it
     * looks up listenerStatus, grantAccessButton and batteryStatus by id. Each check is wrapped so
     * that any Throwable becomes a Result.Failure, which then reads as false.
     */
    public final void refreshStatus() {
        Object listenerResult;
        try {
            // Access counts as granted when this package's name appears among the enabled
            // notification-listener packages.
            Set listeners = NotificationManagerCompat.getEnabledListenerPackages(this);
            String packageName = this.getPackageName();
            listenerResult = listeners.contains(packageName);
        } catch (Throwable e) {
            listenerResult = ResultKt.createFailure(e);
        }

        // A failed lookup counts as "not granted".
        Boolean listenerFallback = Boolean.FALSE;
        // A success leaves a Boolean, and a Failure is replaced by false so the cast cannot fail;
        // once access is granted, the grant button is removed (GONE).
        boolean granted = (Boolean) (listenerResult instanceof Result.Failure ? listenerFallback : listenerResult);
        ((TextView) this.findViewById(R.id.listenerStatus)).setText(
                granted ? this.getString(R.string.setup_listener_ok) : this.getString(R.string.setup_listener_needed));
        ((Button) this.findViewById(R.id.grantAccessButton)).setVisibility(granted ? View.GONE : View.VISIBLE);

        Object batteryResult;
        try {
            PowerManager pm = this.getSystemService(PowerManager.class);
            // A missing PowerManager also counts as not exempt.
            batteryResult = pm != null && pm.isIgnoringBatteryOptimizations(this.getPackageName());
        } catch (Throwable e) {
            batteryResult = ResultKt.createFailure(e);
        }

        Boolean batteryFallback = Boolean.FALSE;
        // Same failure-to-false rule as the listener check, but only the status text changes here;
        // there is no button to hide.
        boolean exempt = (Boolean) (batteryResult instanceof Result.Failure ? batteryFallback : batteryResult);
        ((TextView) this.findViewById(R.id.batteryStatus)).setText(
                exempt ? this.getString(R.string.setup_battery_ok) : this.getString(R.string.setup_battery_needed));
    }

    /**
     * Rebuilds the whole screen for step so; calling it again for the same step re-inflates the
     * page and re-reads settings, so unsaved widget state on the old page is lost.
     */
    public final void showStep(SetupStep so) {
        step = so;
        ViewGroup parent = content;
        if (parent == null) {
            Checks.throwUninitialized("content");
            throw null;
        }
        // The old page is removed before the new one is added, so the frame never holds more than
        // one page.
        parent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        parent = content;
        if (parent == null) {
            Checks.throwUninitialized("content");
            throw null;
        }
        // attachToRoot is false so the frame's layout params are applied; the page is then added
        // explicitly on the next step.
        View page = inflater.inflate(so.layoutId, parent, false);
        parent = content;
        if (parent == null) {
            Checks.throwUninitialized("content");
            throw null;
        }
        parent.addView(page);
        TextView view = titleLabel;
        if (view == null) {
            Checks.throwUninitialized("titleLabel");
            throw null;
        }
        // The title comes from the step's own labelRes, while the subtitle below is chosen
        // separately by ordinal.
        view.setText(so.labelRes);
        view = subtitleLabel;
        if (view == null) {
            Checks.throwUninitialized("subtitleLabel");
            throw null;
        } else {
            int subtitleRes;
            // The first four SetupStep ordinals map in order to the where, format, access and done
            // subtitles; an ordinal above 3 throws NoWhenBranchMatchedException.
            switch (so.ordinal()) {
                case 0:
                    subtitleRes = R.string.setup_where_subtitle;
                    break;
                case 1:
                    subtitleRes = R.string.setup_format_subtitle;
                    break;
                case 2:
                    subtitleRes = R.string.setup_access_subtitle;
                    break;
                case 3:
                    subtitleRes = R.string.setup_done_subtitle;
                    break;
                default:
                    throw new NoWhenBranchMatchedException();
            }

            view.setText(subtitleRes);
            view = counterLabel;
            if (view == null) {
                Checks.throwUninitialized("counterLabel");
                throw null;
            } else {
                // Shows a 1-based position and the total number of steps, e.g. ordinal 2 with four
                // constants passes 3 and 4 to the format string.
                view.setText(
                        this.getString(R.string.setup_counter, so.ordinal() + 1, SetupStep.values().length));
                view = backButton;
                if (view == null) {
                    Checks.throwUninitialized("backButton");
                    throw null;
                } else {
                    // 4 is View.INVISIBLE and 0 is View.VISIBLE, so on the first page back is
                    // hidden but still takes its space in the layout.
                    view.setVisibility(so == SetupStep.WHERE ? 4 : 0);
                    view = nextButton;
                    if (view == null) {
                        Checks.throwUninitialized("nextButton");
                        throw null;
                    } else {
                        // The last page turns next into a start button.
                        view.setText(so == SetupStep.DONE ? R.string.setup_start : R.string.setup_next);
                        view = skipButton;
                        if (view == null) {
                            Checks.throwUninitialized("skipButton");
                            throw null;
                        } else {
                            // Skip is removed from the layout entirely (GONE) on the DONE page.
                            view.setVisibility(so == SetupStep.DONE ? View.GONE : View.VISIBLE);
                            // Wires the newly inflated page's widgets; every case ends either in
                            // break or in a throw.
                            switch (so.ordinal()) {
                                case 0: {
                                    RadioGroup group = (RadioGroup) this.findViewById(R.id.radioWhere);
                                    RadioButton localRadio = (RadioButton) this.findViewById(R.id.rbPython);
                                    RadioButton bridgeRadio = (RadioButton) this.findViewById(R.id.rbBridge);
                                    EditText nameInput = (EditText) this.findViewById(R.id.folderName);
                                    TextView nameSummary = (TextView) this.findViewById(R.id.folderPreview);
                                    Settings saved = settings;
                                    if (saved == null) {
                                        Checks.throwUninitialized("settings");
                                        throw null;
                                    } else {
                                        // A save location of "bridge" checks the bridge radio, and
                                        // any other value falls back to the local radio
                                        // (rbPython).
                                        if (saved.getSaveLocation().equals("bridge")) {
                                            bridgeRadio.setChecked(true);
                                        } else {
                                            localRadio.setChecked(true);
                                        }

                                        saved = settings;
                                        if (saved == null) {
                                            Checks.throwUninitialized("settings");
                                            throw null;
                                        } else {
                                            // The initial text and checked state are set before
                                            // any listener is attached, so filling the page does
                                            // not trigger them.
                                            nameInput.setText(saved.getFolderName());
                                            // Fills the path preview once now; later edits go to
                                            // the NameTextWatcher added below.
                                            updateSummary(nameInput, nameSummary, this);
                                            saved = settings;
                                            if (saved == null) {
                                                Checks.throwUninitialized("settings");
                                                throw null;
                                            } else {
                                                // In embedded mode the bridge option is disabled and
                                                // the hint shown; 0 is View.VISIBLE and 8 is
                                                // View.GONE. The hint text is set in both cases.
                                                boolean embedded = saved.isEmbeddedMode();
                                                bridgeRadio.setEnabled(!embedded);
                                                TextView hint = (TextView) this.findViewById(R.id.radioWhereHint);
                                                int visibility;
                                                if (embedded) {
                                                    visibility = 0;
                                                } else {
                                                    visibility = 8;
                                                }

                                                hint.setVisibility(visibility);
                                                ((TextView) this.findViewById(R.id.radioWhereHint)).setText(
                                                        this.getString(R.string.setup_bridge_embedded));
                                                group.setOnCheckedChangeListener(
                                                        new BackendRadioListener(this, 1));
                                                // The watcher wraps a NameInputHandler holding the
                                                // same input, preview and activity that
                                                // updateSummary takes.
                                                nameInput.addTextChangedListener(new NameTextWatcher(
                                                        new NameInputHandler(nameInput, nameSummary, this)));
                                                break;
                                            }
                                        }
                                    }
                                }
                                case 1: {
                                    RadioGroup profileGroup = (RadioGroup) this.findViewById(R.id.formatGroup);
                                    TextView profileSummary = (TextView) this.findViewById(R.id.formatDescription);
                                    // One button is generated per Preset in code, so the group is
                                    // cleared first; presetIds keeps each button's id at the same
                                    // index as its preset.
                                    profileGroup.removeAllViews();
                                    Preset[] presets = Preset.values();
                                    ArrayList presetIds = new ArrayList(presets.length);

                                    for (Preset preset : presets) {
                                        RadioButton button = new RadioButton(this);
                                        // generateViewId gives each button its own id, which
                                        // RadioGroup needs in order to track the checked button.
                                        button.setId(View.generateViewId());
                                        button.setText(preset.label);
                                        // 15 is in sp, the unit setTextSize(float) uses, while the
                                        // 24 top and bottom padding is in raw pixels.
                                        button.setTextSize(15.0F);
                                        button.setPadding(0, 24, 0, 24);
                                        profileGroup.addView(button);
                                        presetIds.add(button.getId());
                                    }

                                    // The listener is attached before check(), so the initial
                                    // selection below also reaches PresetSelectListener.
                                    profileGroup.setOnCheckedChangeListener(
                                            new PresetSelectListener(presetIds, this, presets, profileSummary));
                                    Settings saved = settings;
                                    if (saved == null) {
                                        Checks.throwUninitialized("settings");
                                        throw null;
                                    }

                                    // A saved preset that indexOf cannot find gives -1, which
                                    // falls back to index 0, the first preset.
                                    int current = ArraysKt.indexOf(presets, saved.getPreset());
                                    if (current < 0) {
                                        current = 0;
                                    }

                                    // Checks the button whose id sits at the preset's index, then
                                    // shows that preset's description.
                                    profileGroup.check(((Number) presetIds.get(current)).intValue());
                                    profileSummary.setText(presets[current].description);
                                    break;
                                }
                                // Codes 4 and 5 go to the battery and grant-access buttons;
                                // refreshStatus then fills the status lines for the first time.
                                case 2:
                                    ((Button) this.findViewById(R.id.batteryButton)).setOnClickListener(new SetupClickListener(this, 4));
                                    ((Button) this.findViewById(R.id.grantAccessButton)).setOnClickListener(new SetupClickListener(this, 5));
                                    this.refreshStatus();
                                    break;
                                case 3: {
                                    TextView summary = (TextView) this.findViewById(R.id.setupSummary);
                                    String where;
                                    Settings saved = settings;
                                    if (saved == null) {
                                        Checks.throwUninitialized("settings");
                                        throw null;
                                    } else {
                                        // A bridge location gets a fixed text; a phone location
                                        // names the folder under Movies for video presets and
                                        // Music otherwise, e.g. an audio preset with folder
                                        // "Songs" passes ("Music", "Songs").
                                        if (saved.getSaveLocation().equals("bridge")) {
                                            where = this.getString(R.string.setup_summary_bridge);
                                        } else {
                                            saved = settings;
                                            if (saved == null) {
                                                Checks.throwUninitialized("settings");
                                                throw null;
                                            } else {
                                                String root = saved.getPreset().video ? "Movies" : "Music";
                                                saved = settings;
                                                if (saved == null) {
                                                    Checks.throwUninitialized("settings");
                                                    throw null;
                                                } else {
                                                    where = this.getString(R.string.setup_summary_phone, root, saved.getFolderName());
                                                }
                                            }
                                        }

                                        Objects.requireNonNull(where);

                                        saved = settings;
                                        if (saved == null) {
                                            Checks.throwUninitialized("settings");
                                            throw null;
                                        } else {
                                            // The preset's label and description are combined with
                                            // the location text into one summary string.
                                            Preset activeSetupPreset = saved.getPreset();
                                            saved = settings;
                                            if (saved == null) {
                                                Checks.throwUninitialized("settings");
                                                throw null;
                                            } else {
                                                // The summary's useAppButton gets code 3.
                                                summary.setText(
                                                        this.getString(R.string.setup_summary, where, activeSetupPreset.label, saved.getPreset().description));
                                                ((Button) this.findViewById(R.id.useAppButton)).setOnClickListener(new SetupClickListener(this, 3));
                                                break;
                                            }
                                        }
                                    }
                                }
                                default:
                                    throw new NoWhenBranchMatchedException();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the folder-path preview from the typed name and the current preset; as a static
     * method it takes the activity as a parameter. Whitespace is trimmed, and an empty result
     * falls back to NorbeRia, e.g. "  " with a video preset passes ("Movies", "NorbeRia").
     */
    public static final void updateSummary(EditText editText, TextView textView, SetupActivity setupActivity) {
        String typed = StringsKt.trim(editText.getText().toString()).toString();
        String folderName = typed.length() == 0 ? "NorbeRia" : typed;
        Settings settings = setupActivity.settings;
        if (settings == null) {
            Checks.throwUninitialized("settings");
            throw null;
        }

        // Uses the same Movies/Music rule as the DONE summary, so the preview and the summary
        // agree only while both rules stay the same.
        String location = settings.getPreset().video ? "Movies" : "Music";
        String path = setupActivity.getString(R.string.setup_folder_path, location, folderName);
        textView.setText(path);
    }

    public static final int DEFAULT_INDEX = 0;
}

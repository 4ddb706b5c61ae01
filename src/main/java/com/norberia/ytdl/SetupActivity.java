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

    public Settings settings;
    public SetupStep step = SetupStep.WHERE;

    public FrameLayout content;
    public TextView titleLabel;
    public TextView subtitleLabel;
    public TextView counterLabel;
    public Button backButton;
    public Button skipButton;
    public Button nextButton;

    @Override
    public final void onCreate(Bundle state) {
        super.onCreate(state);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(2131427358);
        View root = findViewById(2131231174);
        Checks.checkValue("findViewById(...)", root);
        ViewCompat.setOnApplyWindowInsetsListener(root, new PaddingInsetsListener(0));
        settings = Settings.get(this);
        content = (FrameLayout) findViewById(2131231171);
        titleLabel = (TextView) findViewById(2131231178);
        subtitleLabel = (TextView) findViewById(2131231176);
        counterLabel = (TextView) findViewById(2131231172);
        backButton = (Button) findViewById(2131231170);
        skipButton = (Button) findViewById(2131231175);
        nextButton = (Button) findViewById(2131231173);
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
                    this.showStep(SetupStep.WHERE);
                }
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (step == SetupStep.ACCESS) {
            this.refreshStatus();
        }
    }

    public final void refreshStatus() {
        Object listenerResult;
        try {
            Set listeners = NotificationManagerCompat.getEnabledListenerPackages(this);
            String packageName = this.getPackageName();
            listenerResult = listeners.contains(packageName);
        } catch (Throwable e) {
            listenerResult = ResultKt.createFailure(e);
        }

        // A failed lookup counts as "not granted".
        Boolean listenerFallback = Boolean.FALSE;
        boolean granted = (Boolean) (listenerResult instanceof Result.Failure ? listenerFallback : listenerResult);
        ((TextView) this.findViewById(2131231017)).setText(
                granted ? this.getString(2131689712) : this.getString(2131689711));
        ((Button) this.findViewById(2131230947)).setVisibility(granted ? 8 : 0);

        Object batteryResult;
        try {
            PowerManager pm = this.getSystemService(PowerManager.class);
            batteryResult = pm != null && pm.isIgnoringBatteryOptimizations(this.getPackageName());
        } catch (Throwable e) {
            batteryResult = ResultKt.createFailure(e);
        }

        Boolean batteryFallback = Boolean.FALSE;
        boolean exempt = (Boolean) (batteryResult instanceof Result.Failure ? batteryFallback : batteryResult);
        ((TextView) this.findViewById(2131230812)).setText(
                exempt ? this.getString(2131689698) : this.getString(2131689697));
    }

    public final void showStep(SetupStep so) {
        step = so;
        ViewGroup parent = content;
        if (parent == null) {
            Checks.throwUninitialized("content");
            throw null;
        }
        parent.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        parent = content;
        if (parent == null) {
            Checks.throwUninitialized("content");
            throw null;
        }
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
        view.setText(so.labelRes);
        view = subtitleLabel;
        if (view == null) {
            Checks.throwUninitialized("subtitleLabel");
            throw null;
        } else {
            int subtitleRes;
            switch (so.ordinal()) {
                case 0:
                    subtitleRes = 2131689726;
                    break;
                case 1:
                    subtitleRes = 2131689708;
                    break;
                case 2:
                    subtitleRes = 2131689690;
                    break;
                case 3:
                    subtitleRes = 2131689702;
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
                view.setText(
                        this.getString(2131689701, so.ordinal() + 1, SetupStep.values().length));
                view = backButton;
                if (view == null) {
                    Checks.throwUninitialized("backButton");
                    throw null;
                } else {
                    view.setVisibility(so == SetupStep.WHERE ? 4 : 0);
                    view = nextButton;
                    if (view == null) {
                        Checks.throwUninitialized("nextButton");
                        throw null;
                    } else {
                        view.setText(so == SetupStep.DONE ? 2131689717 : 2131689713);
                        view = skipButton;
                        if (view == null) {
                            Checks.throwUninitialized("skipButton");
                            throw null;
                        } else {
                            view.setVisibility(so == SetupStep.DONE ? 8 : 0);
                            switch (so.ordinal()) {
                                case 0: {
                                    RadioGroup group = (RadioGroup) this.findViewById(2131231139);
                                    RadioButton localRadio = (RadioButton) this.findViewById(2131231142);
                                    RadioButton bridgeRadio = (RadioButton) this.findViewById(2131231141);
                                    EditText nameInput = (EditText) this.findViewById(2131230936);
                                    TextView nameSummary = (TextView) this.findViewById(2131230937);
                                    Settings saved = settings;
                                    if (saved == null) {
                                        Checks.throwUninitialized("settings");
                                        throw null;
                                    } else {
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
                                            nameInput.setText(saved.getFolderName());
                                            updateSummary(nameInput, nameSummary, this);
                                            saved = settings;
                                            if (saved == null) {
                                                Checks.throwUninitialized("settings");
                                                throw null;
                                            } else {
                                                boolean embedded = saved.isEmbeddedMode();
                                                bridgeRadio.setEnabled(!embedded);
                                                TextView hint = (TextView) this.findViewById(2131231140);
                                                int visibility;
                                                if (embedded) {
                                                    visibility = 0;
                                                } else {
                                                    visibility = 8;
                                                }

                                                hint.setVisibility(visibility);
                                                ((TextView) this.findViewById(2131231140)).setText(
                                                        this.getString(2131689699));
                                                group.setOnCheckedChangeListener(
                                                        new BackendRadioListener(this, 1));
                                                nameInput.addTextChangedListener(new NameTextWatcher(
                                                        new NameInputHandler(nameInput, nameSummary, this)));
                                                break;
                                            }
                                        }
                                    }
                                }
                                case 1: {
                                    RadioGroup profileGroup = (RadioGroup) this.findViewById(2131230940);
                                    TextView profileSummary = (TextView) this.findViewById(2131230939);
                                    profileGroup.removeAllViews();
                                    Preset[] presets = Preset.values();
                                    ArrayList presetIds = new ArrayList(presets.length);

                                    for (Preset preset : presets) {
                                        RadioButton button = new RadioButton(this);
                                        button.setId(View.generateViewId());
                                        button.setText(preset.label);
                                        button.setTextSize(15.0F);
                                        button.setPadding(0, 24, 0, 24);
                                        profileGroup.addView(button);
                                        presetIds.add(button.getId());
                                    }

                                    profileGroup.setOnCheckedChangeListener(
                                            new PresetSelectListener(presetIds, this, presets, profileSummary));
                                    Settings saved = settings;
                                    if (saved == null) {
                                        Checks.throwUninitialized("settings");
                                        throw null;
                                    }

                                    int current = ArraysKt.indexOf(presets, saved.getPreset());
                                    if (current < 0) {
                                        current = 0;
                                    }

                                    profileGroup.check(((Number) presetIds.get(current)).intValue());
                                    profileSummary.setText(presets[current].description);
                                    break;
                                }
                                case 2:
                                    ((Button) this.findViewById(2131230800)).setOnClickListener(new SetupClickListener(this, 4));
                                    ((Button) this.findViewById(2131230947)).setOnClickListener(new SetupClickListener(this, 5));
                                    this.refreshStatus();
                                    break;
                                case 3: {
                                    TextView summary = (TextView) this.findViewById(2131231177);
                                    String where;
                                    Settings saved = settings;
                                    if (saved == null) {
                                        Checks.throwUninitialized("settings");
                                        throw null;
                                    } else {
                                        if (saved.getSaveLocation().equals("bridge")) {
                                            where = this.getString(2131689719);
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
                                                    where = this.getString(2131689720, root, saved.getFolderName());
                                                }
                                            }
                                        }

                                        Objects.requireNonNull(where);

                                        saved = settings;
                                        if (saved == null) {
                                            Checks.throwUninitialized("settings");
                                            throw null;
                                        } else {
                                            Preset activeSetupPreset = saved.getPreset();
                                            saved = settings;
                                            if (saved == null) {
                                                Checks.throwUninitialized("settings");
                                                throw null;
                                            } else {
                                                summary.setText(
                                                        this.getString(2131689718, where, activeSetupPreset.label, saved.getPreset().description));
                                                ((Button) this.findViewById(2131231280)).setOnClickListener(new SetupClickListener(this, 3));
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

    public static final void updateSummary(EditText editText, TextView textView, SetupActivity setupActivity) {
        String typed = StringsKt.trim(editText.getText().toString()).toString();
        String folderName = typed.length() == 0 ? "NorbeRia" : typed;
        Settings settings = setupActivity.settings;
        if (settings == null) {
            Checks.throwUninitialized("settings");
            throw null;
        }

        String location = settings.getPreset().video ? "Movies" : "Music";
        String path = setupActivity.getString(2131689707, location, folderName);
        textView.setText(path);
    }

    public static final int DEFAULT_INDEX = 0;
}

/*
 * Stores the preset chosen in a radio group. The checked button's id is looked up in checkedIds,
 * whose positions must line up with the presets array. The matching preset's key is written to the
 * "preset" preference, and its description is shown in presetLabel.
 */
package app.settings;

import android.widget.RadioGroup;
import android.widget.TextView;

import app.media.Preset;

import com.norberia.ytdl.SetupActivity;

import java.util.ArrayList;

public final class PresetSelectListener implements RadioGroup.OnCheckedChangeListener {
    public final ArrayList checkedIds;
    public final SetupActivity activity;
    public final Preset[] presets;
    public final TextView presetLabel;

    public PresetSelectListener(ArrayList checkedIds, SetupActivity activity, Preset[] presets, TextView presetLabel) {
        this.checkedIds = checkedIds;
        this.activity = activity;
        this.presets = presets;
        this.presetLabel = presetLabel;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int id) {
        int defaultIndex = SetupActivity.DEFAULT_INDEX;
        Integer checkedId = id;
        // The int id is boxed to Integer so indexOf matches list elements by equals. An id that is
        // not in the list gives -1, and then nothing is stored or shown.
        int indexOf = checkedIds.indexOf(checkedId);
        if (indexOf >= 0) {
            app.media.Settings settings = activity.settings;
            // A null settings field never reaches the preference write, because this branch ends
            // with throw null.
            if (settings == null) {
                lambdas.Checks.throwUninitialized("settings");
                throw null;
            }
            Preset[] presets = this.presets;
            Preset preset = presets[indexOf];
            lambdas.Checks.checkParam("v", preset);
            settings.prefs.edit().putString("preset", preset.key).apply();
            String label = presets[indexOf].description;
            presetLabel.setText(label);
        }
    }
}

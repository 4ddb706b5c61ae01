/*
 * Stores the preset picked in a spinner as the "preset" preference and shows its description in a
 * MainActivity view found by resource id. position indexes presets directly, so the adapter must
 * list the presets in the same order as the array.
 */
package app.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.media.Preset;

import com.norberia.ytdl.MainActivity;
import com.norberia.ytdl.R;

public final class PresetSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final MainActivity activity;
    public final Preset[] presets;

    public PresetSpinnerListener(MainActivity activity, Preset[] presets) {
        this.activity = activity;
        this.presets = presets;
    }

    @Override
    public final void onItemSelected(AdapterView parent, View view, int position, long id) {
        MainActivity activity = this.activity;
        app.media.Settings settings = activity.settings;
        if (settings == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        Preset[] presets = this.presets;
        Preset preset = presets[position];
        lambdas.Checks.checkParam("v", preset);
        settings.prefs.edit().putString("preset", preset.key).apply();
        ((TextView) activity.findViewById(R.id.presetDescription)).setText(presets[position].description);
    }

    @Override
    public final void onNothingSelected(AdapterView parent) {}
}

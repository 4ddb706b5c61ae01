/*
 * Stores the save location chosen in a radio group: bridge when the checked id equals the one
 * fixed id, and local for any other id. It writes to SettingsActivity settings for kind 0 and to
 * SetupActivity settings for any other kind. The branches differ only in the class that owner is
 * cast to, so a kind that does not match the owner throws ClassCastException.
 */
package app.settings;

import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import app.media.Settings;

import com.norberia.ytdl.SettingsActivity;
import com.norberia.ytdl.SetupActivity;
import com.norberia.ytdl.R;

public final class BackendRadioListener implements RadioGroup.OnCheckedChangeListener {
    public final int kind;
    public final AppCompatActivity owner;

    public BackendRadioListener(AppCompatActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (kind) {
            case 0:
                {
                    Settings settings = ((SettingsActivity) owner).settings;
                    if (settings == null) {
                        lambdas.Checks.throwUninitialized("settings");
                        throw null;
                    }
                    settings.setSaveLocation(checkedId == R.id.rbBridge ? "bridge" : "local");
                    return;
                }
            default:
                {
                    Settings settings = ((SetupActivity) owner).settings;
                    if (settings == null) {
                        lambdas.Checks.throwUninitialized("settings");
                        throw null;
                    }
                    // A cleared group, which reports -1, or any unrelated id also saves local.
                    settings.setSaveLocation(checkedId == R.id.rbBridge ? "bridge" : "local");
                    return;
                }
        }
    }
}

/*
 * One listener class serves several switches, chosen by kind. Kinds 0, 1 and 2 write the checked
 * state to the auto_download, embed_metadata or embed_thumbnail boolean preference of a
 * MainActivity's settings; any other kind does nothing. So owner must be a MainActivity for kinds
 * 0 to 2, or the cast throws ClassCastException.
 */
package app.settings;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.norberia.ytdl.MainActivity;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final KeyEvent.Callback owner;

    public SettingToggleListener(KeyEvent.Callback owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0:
                {
                    app.media.Settings settings = ((MainActivity) owner).settings;
                    // A null settings field never reaches the write, because the branch ends with
                    // throw null. The same holds in the next two cases.
                    if (settings == null) {
                        lambdas.Checks.throwUninitialized("settings");
                        throw null;
                    }
                    settings.prefs.edit().putBoolean("auto_download", isChecked).apply();
                    return;
                }
            case 1:
                {
                    app.media.Settings settings = ((MainActivity) owner).settings;
                    if (settings == null) {
                        lambdas.Checks.throwUninitialized("settings");
                        throw null;
                    }
                    settings.prefs.edit().putBoolean("embed_metadata", isChecked).apply();
                    return;
                }
            case 2:
                {
                    app.media.Settings settings = ((MainActivity) owner).settings;
                    if (settings == null) {
                        lambdas.Checks.throwUninitialized("settings");
                        throw null;
                    }
                    settings.prefs.edit().putBoolean("embed_thumbnail", isChecked).apply();
                    return;
                }
        }
    }
}

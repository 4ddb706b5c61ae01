/*
 * One listener class serves several switches, chosen by kind. Kinds 0, 1 and 2 write the checked
 * state to the auto_download, embed_metadata or embed_thumbnail boolean preference of a
 * MainActivity's settings. Any other kind forwards the event to the listener held in a Chip's i
 * field. So owner must be a MainActivity for kinds 0 to 2 and a Chip otherwise, or the cast throws
 * ClassCastException.
 */
package app.settings;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.norberia.ytdl.MainActivity;
import com.google.android.material.chip.Chip;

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
                        j1.g_2.h("settings");
                        throw null;
                    }
                    settings.prefs.edit().putBoolean("auto_download", isChecked).apply();
                    return;
                }
            case 1:
                {
                    app.media.Settings settings = ((MainActivity) owner).settings;
                    if (settings == null) {
                        j1.g_2.h("settings");
                        throw null;
                    }
                    settings.prefs.edit().putBoolean("embed_metadata", isChecked).apply();
                    return;
                }
            case 2:
                {
                    app.media.Settings settings = ((MainActivity) owner).settings;
                    if (settings == null) {
                        j1.g_2.h("settings");
                        throw null;
                    }
                    settings.prefs.edit().putBoolean("embed_thumbnail", isChecked).apply();
                    return;
                }
            default:
                {
                    CompoundButton.OnCheckedChangeListener listener = ((Chip) owner).i;
                    // A Chip with no stored listener simply ignores the change.
                    if (listener != null) {
                        listener.onCheckedChanged(button, isChecked);
                    }
                    return;
                }
        }
    }
}

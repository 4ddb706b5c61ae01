/*
 * Saves the whole settings screen in one click. It writes the bridge mode, the remote bridge
 * fields when not embedded, the folder name, artist blocklist, watched packages, watch-all and
 * delete-after flags, the custom feed URL and the save location. It then shows a toast and
 * finishes the activity. Every value is read from the activity's views at click time and written
 * through the activity's Settings object. That object is read again before each write, and a null
 * one ends the save with throw null.
 */
package app.settings;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import app.media.Settings;

import com.norberia.ytdl.SettingsActivity;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.norberia.ytdl.R;

public final class SettingsSaveClickListener implements View.OnClickListener {
    public final SettingsActivity activity;
    public final EditText nameInput;
    public final EditText blocklistInput;
    public final MaterialSwitch deleteAfterSwitch;

    public SettingsSaveClickListener(SettingsActivity activity, EditText nameInput, EditText blocklistInput, MaterialSwitch deleteAfterSwitch) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.blocklistInput = blocklistInput;
        this.deleteAfterSwitch = deleteAfterSwitch;
    }

    @Override
    public final void onClick(View view) {
        SettingsActivity settingsActivity = this.activity;
        Settings settings = settingsActivity.settings;
        if (settings == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        CompoundButton embeddedSwitch = settingsActivity.embeddedSwitch;
        if (embeddedSwitch == null) {
            lambdas.Checks.throwUninitialized("embeddedSwitch");
            throw null;
        }
        settings.setBridgeMode(embeddedSwitch.isChecked() ? "embedded" : "remote");
        CompoundButton embedded = settingsActivity.embeddedSwitch;
        if (embedded == null) {
            lambdas.Checks.throwUninitialized("embeddedSwitch");
            throw null;
        }
        // Host, port and token are only stored in remote mode. With embedded mode on, the
        // previously stored remote values stay untouched.
        if (!embedded.isChecked()) {
            Settings settings1 = settingsActivity.settings;
            if (settings1 == null) {
                lambdas.Checks.throwUninitialized("settings");
                throw null;
            }
            EditText hostInput = settingsActivity.host;
            if (hostInput == null) {
                lambdas.Checks.throwUninitialized("host");
                throw null;
            }
            // The host is stored exactly as typed, without the trim step that the port and feed
            // URL go through.
            settings1.setBridgeHost(hostInput.getText().toString());
            Settings settings2 = settingsActivity.settings;
            if (settings2 == null) {
                lambdas.Checks.throwUninitialized("settings");
                throw null;
            }
            EditText portInput = settingsActivity.port;
            if (portInput == null) {
                lambdas.Checks.throwUninitialized("port");
                throw null;
            }
            // The port text is trimmed and then read by toIntOrNull. A null result falls back to
            // port 8765 rather than failing the save.
            Integer port = kotlin.text.StringsKt.toIntOrNull(kotlin.text.StringsKt.trim(portInput.getText().toString()).toString());
            settings2.setBridgePort(port != null ? port.intValue() : 8765);
            Settings settings3 = settingsActivity.settings;
            if (settings3 == null) {
                lambdas.Checks.throwUninitialized("settings");
                throw null;
            }
            EditText tokenInput = settingsActivity.token;
            if (tokenInput == null) {
                lambdas.Checks.throwUninitialized("token");
                throw null;
            }
            // The token is stored exactly as typed.
            settings3.setBridgeToken(tokenInput.getText().toString());
        }
        Settings settings1 = settingsActivity.settings;
        if (settings1 == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        // The folder name is passed exactly as typed. Unlike NameInputHandler, this method applies
        // no empty-name fallback before setFolderName.
        settings1.setFolderName(nameInput.getText().toString());
        Settings settings2 = settingsActivity.settings;
        if (settings2 == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        String blocklist = blocklistInput.getText().toString();
        lambdas.Checks.checkParam("v", blocklist);
        // Each preference gets its own edit and apply. The values are therefore queued one at a
        // time, not as one batch, and a throw partway leaves the earlier ones written.
        settings2.prefs.edit().putString("artist_blocklist", blocklist).apply();
        Settings settings3 = settingsActivity.settings;
        if (settings3 == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        EditText packagesInput = settingsActivity.packagesInput;
        if (packagesInput == null) {
            lambdas.Checks.throwUninitialized("packagesInput");
            throw null;
        }
        String packages = packagesInput.getText().toString();
        lambdas.Checks.checkParam("v", packages);
        // The packages string is stored as it appears in the field, which
        // PackageWatchToggleListener may have rebuilt from the ticked boxes.
        settings3.prefs.edit().putString("watched_packages", packages).apply();
        Settings settings4 = settingsActivity.settings;
        if (settings4 == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        CompoundButton watchAllSwitch = settingsActivity.watchAllSwitch;
        if (watchAllSwitch == null) {
            lambdas.Checks.throwUninitialized("watchAllSwitch");
            throw null;
        }
        boolean watchAll = watchAllSwitch.isChecked();
        // watch_all_apps records the switch state, while the packages list is saved regardless of
        // it.
        settings4.prefs.edit().putBoolean("watch_all_apps", watchAll).apply();
        Settings settings5 = settingsActivity.settings;
        if (settings5 == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        boolean deleteAfter = deleteAfterSwitch.isChecked();
        settings5.prefs.edit().putBoolean("delete_after_transfer", deleteAfter).apply();
        Settings settings6 = settingsActivity.settings;
        if (settings6 == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        EditText feedUrlInput = settingsActivity.feedUrl;
        if (feedUrlInput == null) {
            lambdas.Checks.throwUninitialized("feedUrl");
            throw null;
        }
        String feedUrl = feedUrlInput.getText().toString();
        lambdas.Checks.checkParam("v", feedUrl);
        // The feed URL is trimmed before it is stored.
        settings6.prefs.edit().putString("custom_feed_url", kotlin.text.StringsKt.trim(feedUrl).toString()).apply();
        Settings settings7 = settingsActivity.settings;
        if (settings7 == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        // The save location depends only on whether the radio button with that id is checked;
        // every other state saves local.
        settings7.setSaveLocation(((RadioButton) settingsActivity.findViewById(R.id.rbBridge)).isChecked() ? "bridge" : "local");
        Toast.makeText(settingsActivity, "Settings saved", 0).show();
        // finish runs right after the writes are queued with apply, so leaving the screen does not
        // wait for them to reach storage.
        settingsActivity.finish();
    }
}

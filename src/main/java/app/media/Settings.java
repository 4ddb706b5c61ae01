/*
 * Reads and writes the media app's bridge, folder, feed, save-location and preset choices in one
 * SharedPreferences instance, substituting defaults when a key is missing. Setters persist through
 * apply(), which updates the in-memory values at once and writes to disk in the background, so a
 * getter called right after a setter sees the new value. getEndpoint combines the mode, host and
 * port keys into one Pair.
 */
package app.media;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Objects;

import kotlin.Pair;

import lambdas.Checks;
import kotlin.text.StringsKt;

public final class Settings {
    public static volatile Settings instance;
    public final SharedPreferences prefs;

    public static synchronized Settings get(Context context) {
        if (instance == null) {
            instance = new Settings(context.getApplicationContext().getSharedPreferences("norberia_settings", 0));
        }
        return instance;
    }

    public Settings(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public String getBridgeScheme() {
        String value = prefs.getString("bridge_scheme", "http");
        Objects.requireNonNull(value);
        String trim = StringsKt.trim(value).toString();
        // The scheme falls back to "http" twice: once when the key is missing, and again when trim
        // yields an empty string.
        return trim.length() != 0 ? trim : "http";
    }

    public void setBridgeScheme(String value) {
        Checks.checkParam("v", value);
        SharedPreferences.Editor edit = prefs.edit();
        String trim = StringsKt.trim(value).toString();
        // An empty result is written as "http", matching the getter, so this setter never stores
        // an empty scheme.
        edit.putString("bridge_scheme", trim.length() == 0 ? "http" : trim).apply();
    }

    public void setBridgeToken(String value) {
        Checks.checkParam("v", value);
        prefs.edit().putString("bridge_token", StringsKt.trim(value).toString()).apply();
    }

    public String getCustomFeedUrl() {
        String value = prefs.getString("custom_feed_url", "");
        Objects.requireNonNull(value);
        return StringsKt.trim(value).toString();
    }

    public String getFolderName() {
        String value = prefs.getString("folder_name", "NorbeRia");
        Objects.requireNonNull(value);
        String trim = StringsKt.trim(value).toString();
        // Same empty-to-default rule as the scheme, with "NorbeRia" as the default.
        return trim.length() != 0 ? trim : "NorbeRia";
    }

    public void setFolderName(String value) {
        Checks.checkParam("v", value);
        SharedPreferences.Editor edit = prefs.edit();
        String trim = StringsKt.trim(value).toString();
        edit.putString("folder_name", trim.length() == 0 ? "NorbeRia" : trim).apply();
    }

    public boolean isEmbeddedMode() {
        String value = prefs.getString("bridge_mode", "embedded");
        Objects.requireNonNull(value);
        // Only the exact string "embedded" counts, and a missing key also means embedded; any
        // other stored text, even a different case, selects the remote host and port.
        return value.equals("embedded");
    }

    public void setBridgeMode(String value) {
        prefs.edit().putString("bridge_mode", value).apply();
    }

    public String getBridgeHost() {
        String value = prefs.getString("bridge_saved_host", prefs.getString("bridge_host", "127.0.0.1"));
        Objects.requireNonNull(value);
        return StringsKt.trim(value).toString();
    }

    public void setBridgeHost(String value) {
        Checks.checkParam("v", value);
        prefs.edit().putString("bridge_saved_host", StringsKt.trim(value).toString()).apply();
    }

    public String getBridgePath() {
        String value = prefs.getString("bridge_path", "");
        Objects.requireNonNull(value);
        return StringsKt.trim(value).toString();
    }

    public void setBridgePath(String value) {
        Checks.checkParam("v", value);
        // The value passes through trim and then trimEnd with '/' before storing; the getter does not
        // repeat the trimEnd step.
        prefs.edit().putString("bridge_path", StringsKt.trimEnd(StringsKt.trim(value).toString(), '/')).apply();
    }

    public void setBridgePort(int port) {
        prefs.edit().putInt("bridge_saved_port", port).apply();
    }

    public void setSaveLocation(String value) {
        prefs.edit().putString("save_location", value).apply();
    }

    public final Pair<String, Integer> getEndpoint() {
        if (isEmbeddedMode()) {
            return new Pair<>("127.0.0.1", prefs.getInt("embedded_port", 8765));
        }
        String bridgeHost = getBridgeHost();
        // contains is needed because getInt cannot tell a stored port from its default; a port
        // from setBridgePort wins over bridge_port, and both fall back to 8765.
        if (prefs.contains("bridge_saved_port")) {
            return new Pair<>(bridgeHost, prefs.getInt("bridge_saved_port", 8765));
        }
        return new Pair<>(bridgeHost, prefs.getInt("bridge_port", 8765));
    }

    public final Preset getPreset() {
        String string = prefs.getString("preset", "audio_m4a");
        Objects.requireNonNull(string);
        Preset found = null;
        for (Preset preset : Preset.values()) {
            if (Objects.equals(preset.key, string)) {
                found = preset;
                break;
            }
        }
        // Unknown keys fall back to the default preset
        return found == null ? Preset.AUDIO_M4A : found;
    }

    public String getSaveLocation() {
        String value = prefs.getString("save_location", "local");
        Objects.requireNonNull(value);
        return value;
    }
}

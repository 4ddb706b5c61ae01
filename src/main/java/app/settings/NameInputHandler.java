/*
 * Handles new folder-name text. It stores a name derived from the text through
 * settings.setFolderName, then refreshes the summary through SetupActivity.updateSummary, and
 * returns Y0.i.a as its Function1 result. NameTextWatcher calls it after every edit.
 */
package app.settings;

import android.widget.EditText;
import android.widget.TextView;

import com.norberia.ytdl.SetupActivity;

import kotlin.jvm.functions.Function1;

public final class NameInputHandler implements Function1 {
    public final SetupActivity activity;
    public final EditText nameInput;
    public final TextView summaryText;

    public NameInputHandler(EditText nameInput, TextView summaryText, SetupActivity activity) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.summaryText = summaryText;
    }

    @Override
    public final Object invoke(Object o) {
        String text = (String) o;
        int defaultIndex = SetupActivity.DEFAULT_INDEX;
        j1.g_2.e("text", text);
        SetupActivity activity = this.activity;
        app.media.Settings settings = activity.settings;
        if (settings == null) {
            j1.g_2.h("settings");
            throw null;
        }
        String trimmed = p1.h.n0(text).toString();
        // If the string from p1.h.n0 is empty, the fixed default name is stored instead, so
        // clearing the field never saves an empty folder name.
        settings.setFolderName(trimmed.length() == 0 ? "NorbeRia" : trimmed);
        SetupActivity.updateSummary(nameInput, summaryText, activity);
        return Y0.i.a;
    }
}

/*
 * Handles new folder-name text. It stores a name derived from the text through
 * settings.setFolderName, then refreshes the summary through SetupActivity.updateSummary, and
 * returns Unit.INSTANCE as its Function1 result. NameTextWatcher calls it after every edit.
 */
package app.settings;

import android.widget.EditText;
import android.widget.TextView;

import com.norberia.ytdl.SetupActivity;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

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
        lambdas.Checks.checkParam("text", text);
        SetupActivity activity = this.activity;
        app.media.Settings settings = activity.settings;
        if (settings == null) {
            lambdas.Checks.throwUninitialized("settings");
            throw null;
        }
        String trimmed = StringsKt.trim(text).toString();
        // If the trimmed string is empty, the fixed default name is stored instead, so
        // clearing the field never saves an empty folder name.
        settings.setFolderName(trimmed.length() == 0 ? "NorbeRia" : trimmed);
        SetupActivity.updateSummary(nameInput, summaryText, activity);
        return kotlin.Unit.INSTANCE;
    }
}

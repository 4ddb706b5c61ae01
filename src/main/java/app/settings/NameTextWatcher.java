/*
 * Forwards each finished edit of a text field to NameInputHandler as a String. The before-change
 * and on-change callbacks do nothing.
 */
package app.settings;

import android.text.Editable;
import android.text.TextWatcher;

public final class NameTextWatcher implements TextWatcher {
    public final NameInputHandler nameHandler;

    public NameTextWatcher(NameInputHandler nameHandler) {
        this.nameHandler = nameHandler;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        String text;
        // A null Editable, or a null toString result, becomes an empty string, so the handler
        // never receives null.
        if (editable == null || (text = editable.toString()) == null) {
            text = "";
        }
        nameHandler.invoke(text);
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int count, int after) {}
}

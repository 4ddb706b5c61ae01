/*
 * Wires up the confirm button of a pairing dialog each time it is shown. The button is the
 * dialog's positive button at show time. It gets a PairCodeClickListener carrying the same
 * activity, code field, status text, dialog holder and settings.
 */
package app.settings;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.media.Settings;

public final class PairDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final EditText codeInput;
    public final TextView statusText;
    public final Activity activity;
    public final Settings settings;

    public PairDialogShowListener(Activity activity, EditText codeInput, TextView statusText, AlertDialog dialog, Settings settings) {
        this.dialog = dialog;
        this.codeInput = codeInput;
        this.statusText = statusText;
        this.activity = activity;
        this.settings = settings;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        AlertDialog holder = dialog;
        View confirmButton = holder.getButton(DialogInterface.BUTTON_POSITIVE);
        Settings settings = this.settings;
        EditText codeInput = this.codeInput;
        TextView statusText = this.statusText;
        Activity activity = this.activity;
        // setOnClickListener replaces any earlier listener, so showing the dialog again does not
        // stack handlers.
        confirmButton.setOnClickListener(new PairCodeClickListener(activity, codeInput, statusText, holder, settings));
    }
}

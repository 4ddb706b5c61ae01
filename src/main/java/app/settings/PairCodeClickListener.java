/*
 * Checks a pairing code typed into the dialog. When the code passes, it starts PairingTask in the
 * activity's lifecycle scope with the normalized code, settings, status text, activity and dialog.
 * Every outcome here, including errors, is shown in statusText rather than in a toast.
 */
package app.settings;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.I;

import app.media.Settings;

import com.norberia.ytdl.bridge.PairCode;

public final class PairCodeClickListener implements View.OnClickListener {
    public final EditText codeInput;
    public final TextView statusText;
    public final Activity activity;
    public final Settings settings;
    public final g.f_2 dialog;

    public PairCodeClickListener(Activity activity, EditText codeInput, TextView statusText, g.f_2 dialog, Settings settings) {
        this.codeInput = codeInput;
        this.statusText = statusText;
        this.activity = activity;
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String trimmed = p1.h.n0(codeInput.getText().toString()).toString();
        int length = trimmed.length();
        TextView statusText = this.statusText;
        Activity activity = this.activity;
        // An empty string from p1.h.n0 shows a fixed prompt and starts nothing.
        if (length == 0) {
            statusText.setText(activity.getString(2131689674));
        } else {
            String normalized;
            try {
                normalized = PairCode.INSTANCE.normalize(trimmed);
            } catch (IllegalArgumentException e) {
                String message = e.getMessage();
                statusText.setText(message == null ? "" : message);
                return;
            }
            androidx.lifecycle.t_2 lifecycleOwner;
            if (activity instanceof androidx.lifecycle.t_2) {
                lifecycleOwner = (androidx.lifecycle.t_2) activity;
            } else {
                lifecycleOwner = null;
            }
            // An activity that is not a lifecycle owner gets no task, and its status text is left
            // as it was.
            if (lifecycleOwner != null) {
                statusText.setText(activity.getString(2131689561));
                q1.y_2.i(I.d(lifecycleOwner), null, new PairingTask(normalized, settings, statusText, activity, dialog, null), 3);
            }
        }
    }
}

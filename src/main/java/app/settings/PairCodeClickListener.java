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

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;

import app.media.Settings;

import com.norberia.ytdl.bridge.PairCode;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import com.norberia.ytdl.R;

public final class PairCodeClickListener implements View.OnClickListener {
    public final EditText codeInput;
    public final TextView statusText;
    public final Activity activity;
    public final Settings settings;
    public final AlertDialog dialog;

    public PairCodeClickListener(Activity activity, EditText codeInput, TextView statusText, AlertDialog dialog, Settings settings) {
        this.codeInput = codeInput;
        this.statusText = statusText;
        this.activity = activity;
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String trimmed = kotlin.text.StringsKt.trim(codeInput.getText().toString()).toString();
        int length = trimmed.length();
        TextView statusText = this.statusText;
        Activity activity = this.activity;
        // An empty trimmed string shows a fixed prompt and starts nothing.
        if (length == 0) {
            statusText.setText(activity.getString(R.string.pair_enter_code));
        } else {
            String normalized;
            try {
                normalized = PairCode.INSTANCE.normalize(trimmed);
            } catch (IllegalArgumentException e) {
                String message = e.getMessage();
                statusText.setText(message == null ? "" : message);
                return;
            }
            LifecycleOwner lifecycleOwner;
            if (activity instanceof LifecycleOwner) {
                lifecycleOwner = (LifecycleOwner) activity;
            } else {
                lifecycleOwner = null;
            }
            // An activity that is not a lifecycle owner gets no task, and its status text is left
            // as it was.
            if (lifecycleOwner != null) {
                statusText.setText(activity.getString(R.string.checking_code));
                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PairingTask(normalized, settings, statusText, activity, dialog));
            }
        }
    }
}

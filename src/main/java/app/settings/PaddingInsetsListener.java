/*
 * Pads a view by the system insets plus a fixed paddingPx on every side, and returns the insets it
 * was given.
 */
package app.settings;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import android.view.View;

public final class PaddingInsetsListener implements OnApplyWindowInsetsListener {
    public final int paddingPx;

    public PaddingInsetsListener(int paddingPx) {
        this.paddingPx = paddingPx;
    }

    @Override
    public final WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        lambdas.Checks.checkParam("view", view);
        // 135: system bars and display cutout; 8: the keyboard
        Insets bars = insets.getInsets(135);
        lambdas.Checks.checkValue("getInsets(...)", bars);
        int bottomInset = insets.getInsets(8).bottom;
        int padding = this.paddingPx;
        // The bottom uses the larger of the bar inset and the keyboard inset. For example, a bottom
        // bar inset of 48 and a keyboard inset of 600 with paddingPx 16 give 616.
        view.setPadding(bars.left + padding, bars.top + padding, bars.right + padding, Math.max(bars.bottom, bottomInset) + padding);
        return insets;
    }
}

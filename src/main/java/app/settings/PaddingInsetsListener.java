/*
 * Pads a view by the system insets plus a fixed paddingPx on every side, and returns the insets it
 * was given.
 */
package app.settings;

import F.c_2;
import N.r_2;
import N.u0_2;
import N.w0_2;

import android.view.View;

public final class PaddingInsetsListener implements r_2 {
    public final int paddingPx;

    public PaddingInsetsListener(int paddingPx) {
        this.paddingPx = paddingPx;
    }

    @Override
    public final w0_2 m(View view, w0_2 insets) {
        j1.g_2.e("view", view);
        u0_2 compat = insets.a;
        // 135: system bars and display cutout; 8: the keyboard
        c_2 bars = compat.f(135);
        j1.g_2.d("getInsets(...)", bars);
        int bottomInset = compat.f(8).d;
        int padding = this.paddingPx;
        // The bottom uses the larger of the bar inset and the keyboard inset. For example, bars.d
        // 48 and a keyboard inset of 600 with paddingPx 16 give 616.
        view.setPadding(bars.a + padding, bars.b + padding, bars.c + padding, Math.max(bars.d, bottomInset) + padding);
        return insets;
    }
}

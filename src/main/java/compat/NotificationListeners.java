package compat;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import java.util.Set;

public final class NotificationListeners {
    public static Set<String> enabledPackages(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context);
    }
}

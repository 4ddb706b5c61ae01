// Start harness: runs the app in Robolectric as Android would (launcher activity, its services, the notification listener) for start.seconds, with the stand-ins.
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import app.media.Settings;
import app.settings.SetupStep;
import com.norberia.ytdl.MainActivity;
import com.norberia.ytdl.R;
import com.norberia.ytdl.SettingsActivity;
import com.norberia.ytdl.SetupActivity;
import com.norberia.ytdl.download.WatcherService;
import com.norberia.ytdl.media.MediaSessionListenerService;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartApp {
    private static final Set<String> TAGS = Set.of("NorbeRia", "EmbeddedBridge", "WatcherService");
    private final Map<String, String> shown = new HashMap<>();
    private final long started = System.currentTimeMillis();
    private int logsShown;
    private MainActivity home;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        File library = Files.createTempDirectory("ytlibrary").toFile();
        System.setProperty("ytbridge.library", library.getPath());
        String[] track = System.getProperty("start.track", "").isEmpty() ? null : System.getProperty("start.track").split("\\|", 3);
        if (track != null) {
            File media = new File(track[2]);
            String name = media.getName();
            Files.copy(media.toPath(), new File(library, track[0] + " - " + track[1] + name.substring(name.lastIndexOf('.'))).toPath());
        }
        // The embedded bridge's port (default 8765) is moved to a free one, so that other runs on this machine do not answer instead.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Settings.get(app).prefs.edit().putInt("embedded_port", socket.getLocalPort()).commit();
        }
        // The user allows notifications and turns on the app's notification access.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        android.provider.Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, MediaSessionListenerService.class).flattenToString());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        home = main.get();
        Intent service = shadowOf(app).getNextStartedService();
        // On Android the system creates the service and delivers each start intent itself. Here
        // only the first queued intent runs, by hand, with startId 1, and nothing runs if the
        // activity started no service.
        if (service != null) Robolectric.buildService(WatcherService.class, service).create().startCommand(0, 1);
        // Android binds an enabled notification listener and calls onListenerConnected on its own.
        // Here the secure setting above only records the access, and the service is created and
        // connected by hand.
        Robolectric.buildService(MediaSessionListenerService.class).create().get().onListenerConnected();
        Intent wizard = shadowOf(app).getNextStartedActivity();
        if (wizard != null && wizard.getComponent().getClassName().equals(SetupActivity.class.getName())) {
            main.pause();
            ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class, wizard).setup();
            // The user reads each step and taps Next, which on the last step closes the wizard.
            for (SetupStep step : SetupStep.values()) {
                run(1);
                screenshot(setup.get(), "setup-" + (step.ordinal() + 1) + "-" + setup.get().step.name().toLowerCase());
                setup.get().findViewById(R.id.setupNext).performClick();
            }
            main.resume();
            setup.pause().stop().destroy();
        }
        MusicPlayerStub player = null;
        if (track != null) {
            player = new MusicPlayerStub("com.google.android.apps.youtube.music", track[1], track[0], "", 240_000, 0, true);
            System.out.println("[start] playing \"" + track[0] + " - " + track[1] + "\" in " + player.packageName);
        }
        run(Integer.parseInt(System.getProperty("start.seconds", "60")));
        screenshot(main.get(), "home");
        main.get().findViewById(R.id.btnFolder).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        main.pause();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup();
        run(3);
        screenshot(screen.get(), "settings");
        if (player != null) player.stop();
    }

    /** Keeps the app running for the given wall-clock seconds, the main looper following the clock. */
    private void run(int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            report();
        }
    }

    private void report() {
        for (int id : new int[] {R.id.status, R.id.watchStatus, R.id.media_status, R.id.now_playing, R.id.download_status}) {
            TextView view = home.findViewById(id);
            if (view.getVisibility() == View.VISIBLE) print(home.getResources().getResourceEntryName(id), view.getText().toString());
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (TAGS.contains(item.tag) && item.type >= android.util.Log.INFO) print("log " + item.tag, item.msg);
        }
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications()) {
            print("notification", n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private void print(String what, String text) {
        if (!what.startsWith("log") && text.equals(shown.put(what, text))) return;
        System.out.printf("[%5.1fs] %s: %s%n", (System.currentTimeMillis() - started) / 1000.0, what, text.replace("\n", " / "));
    }

    /** Draws the activity's window into a PNG under target/screens/. */
    private static void screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Rect size = activity.getWindowManager().getCurrentWindowMetrics().getBounds();
        decor.measure(View.MeasureSpec.makeMeasureSpec(size.width(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(size.height(), View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, size.width(), size.height());
        Bitmap bitmap = Bitmap.createBitmap(size.width(), size.height(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[start] screenshot " + file.getPath());
    }
}

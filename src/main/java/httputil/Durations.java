package httputil;

import java.util.concurrent.TimeUnit;

public final class Durations {
    public static int toMillis(long duration, TimeUnit unit) {
        return (int) unit.toMillis(duration);
    }
}

package io;

import java.io.Closeable;

import kotlin.io.CloseableKt;

public final class CloseableHelpers {
    public static void closeFinally(Closeable closeable, Throwable cause) {
        CloseableKt.closeFinally(closeable, cause);
    }
}

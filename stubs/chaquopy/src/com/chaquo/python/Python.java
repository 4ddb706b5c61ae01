// Stand-in for Chaquopy's runtime, whose real Python needs Android's native libraries; it knows one module, norberia_embedded.
package com.chaquo.python;

import com.chaquo.python.android.AndroidPlatform;

public class Python {
    public static class Platform {
    }

    private static Python instance;
    private final PyObject embedded;

    private Python(Platform platform) {
        embedded = new NorberiaEmbedded(((AndroidPlatform) platform).context);
    }

    public static synchronized boolean isStarted() {
        return instance != null;
    }

    public static synchronized void start(Platform platform) {
        if (instance != null) throw new IllegalStateException("Python is already started");
        instance = new Python(platform);
    }

    public static synchronized Python getInstance() {
        if (instance == null) throw new IllegalStateException("Python is not started");
        return instance;
    }

    public PyObject getModule(String name) {
        // Other names throw IllegalArgumentException here, whereas Chaquopy imports any module,
        // raising PyException if missing.
        if (!name.equals("norberia_embedded")) throw new IllegalArgumentException("No module named '" + name + "'");
        return embedded;
    }
}

// Stand-in for the app's Python module norberia_embedded: start runs stubs/bridge/ytbridge.py (the asset ytbridge.py) with python3.
package com.chaquo.python;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

final class NorberiaEmbedded extends PyObject {
    static final String YTDLP_VERSION = "2025.06.30";

    private final Context context;
    private Process bridge;
    private int bridgePort;

    NorberiaEmbedded(Context context) {
        super("<module 'norberia_embedded'>");
        this.context = context;
    }

    @Override
    public synchronized PyObject callAttr(String key, Object... args) {
        switch (key) {
            case "start":
                start(((Number) args[0]).intValue(), (String) args[1]);
                // Here a None result is a PyObject holding null, whose toString gives "null",
                // while Chaquopy's callAttr returns Java null for None.
                return new PyObject(null);
            case "version":
                return new PyObject(YTDLP_VERSION);
            case "use_ytdlp":
                return new PyObject(null);
            default:
                // Unknown names reach the base stub, which throws UnsupportedOperationException,
                // where Chaquopy raises PyException.
                return super.callAttr(key, args);
        }
    }

    private void start(int port, String workdir) {
        if (bridge != null && bridge.isAlive()) {
            if (port == bridgePort) return;
            bridge.destroy();
        }
        try {
            File dir = new File(workdir);
            dir.mkdirs();
            File script = new File(dir, "ytbridge.py");
            try (InputStream in = context.getAssets().open("ytbridge.py")) {
                Files.copy(in, script.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            List<String> command = new ArrayList<>(List.of("python3", script.getPath(), "--port", String.valueOf(port), "--workdir", dir.getPath()));
            String library = System.getProperty("ytbridge.library");
            if (library != null) {
                command.add("--library");
                command.add(library);
            }
            Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(dir, "bridge.log")).start();
            bridge = process;
            bridgePort = port;
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            for (int i = 0; i < 150 && process.isAlive(); i++) {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return;
                } catch (IOException notYet) {
                    Thread.sleep(100);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("the bridge could not be started", e);
        }
        throw new IllegalStateException("the bridge does not answer on 127.0.0.1:" + port);
    }
}

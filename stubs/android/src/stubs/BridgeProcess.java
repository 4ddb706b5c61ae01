// Stand-in bridge host: runs stubs/bridge/ytbridge.py as a python3 child process on a free 127.0.0.1 port, with a temp workdir and library.
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class BridgeProcess {
    public final int port;
    public final String token;
    public final File workdir;
    public final File library;
    private final Process process;

    public BridgeProcess() throws IOException {
        this(null);
    }

    /** Starts the bridge (token null or empty: none asked) and waits until GET /version answers. */
    public BridgeProcess(String token) throws IOException {
        this.token = token;
        workdir = Files.createTempDirectory("ytbridge").toFile();
        library = new File(workdir, "library");
        library.mkdirs();
        // Binding port 0 on loopback, then closing the socket, picks a free port, whereas
        // BridgeState takes the bridge port from the app's Settings endpoint.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        // The bridge runs as a separate python3 process set up by command-line flags, unlike
        // BridgeState, which starts it inside the app through Chaquopy.
        List<String> command = new ArrayList<>(List.of("python3", new File("stubs/bridge/ytbridge.py").getAbsolutePath(),
                "--port", String.valueOf(port), "--workdir", workdir.getPath(), "--library", library.getPath()));
        if (token != null && !token.isEmpty()) {
            command.add("--token");
            command.add(token);
        }
        process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(workdir, "bridge.log")).start();
        long deadline = System.currentTimeMillis() + 20_000;
        while (!answers()) {
            if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                stop();
                throw new IOException("bridge did not start: " + Files.readString(new File(workdir, "bridge.log").toPath()));
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                stop();
                throw new IOException(e);
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Puts a media file "artist - title.ext" into the bridge's library. */
    public File addToLibrary(String fileName, byte[] bytes) throws IOException {
        File file = new File(library, fileName);
        Files.write(file.toPath(), bytes);
        return file;
    }

    private boolean answers() {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url() + "/version").openConnection();
            conn.setConnectTimeout(500);
            conn.setReadTimeout(2000);
            if (token != null && !token.isEmpty()) conn.setRequestProperty("X-Bridge-Token", token);
            try {
                return conn.getResponseCode() == 200;
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    public void stop() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            process.destroyForcibly();
        }
    }
}

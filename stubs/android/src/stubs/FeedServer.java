// Stand-in release feed: serves version.json (versionCode, versionName, apkUrl) on 127.0.0.1 as ReleaseParser reads it.
package stubs;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public final class FeedServer {
    public volatile int versionCode;
    public volatile String versionName;
    public final AtomicInteger requests = new AtomicInteger();
    private final HttpServer server;

    public FeedServer(int versionCode, String versionName) throws IOException {
        this.versionCode = versionCode;
        this.versionName = versionName;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/version.json", exchange -> {
            requests.incrementAndGet();
            byte[] body = json().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The feed's address, to put into the custom_feed_url setting. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/version.json";
    }

    // ReleaseParser takes only https apk links; this one is opened by the update dialog, never fetched.
    private String json() {
        String apk = "https://127.0.0.1:" + server.getAddress().getPort() + "/NorbeRia-" + versionName + ".apk";
        return "{\"versionCode\": " + versionCode + ", \"versionName\": \"" + versionName + "\", \"apkUrl\": \"" + apk
                + "\", \"notes\": \"stand-in release\", \"sha256\": \"\", \"published\": \"2025-01-01\", \"hosts\": []}";
    }

    public void stop() {
        server.stop(0);
    }
}

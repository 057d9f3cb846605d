// Stand-in for the library's ad server (config, geo, resources, events), for tests and the example.
// It answers from the data files under stubs/server/ and is reached through the JVM's
// http.proxyHost/http.proxyPort, so the library keeps its own host names.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Answers every request on one loopback port set as the JVM http proxy: each POST body is stored
 * in events and gets an empty JSON object, GETs go by Host or path prefix to files under dataDir,
 * and anything else gets 404.
 */
public class AdServer {

    private final HttpServer server;
    private final File dataDir;
    private final List<String> events = new ArrayList<String>();

    private AdServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    // Binds a free port and points the JVM's http proxy at it.
    public static AdServer start() {
        try {
            AdServer s = new AdServer(findDataDir());
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(s.port()));
            return s;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    // Bodies of the posted events, newest last.
    public List<String> events() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    // -Dadserver.data=<dir>, else stubs/server from the repo root or from a folder below it.
    private static File findDataDir() {
        String dir = System.getProperty("adserver.data");
        if (dir != null) {
            return new File(dir);
        }
        File file = new File("stubs/server");
        return file.isDirectory() ? file : new File("../stubs/server");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod())) {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                synchronized (events) {
                    events.add(body);
                }
                send(ex, 200, "{}".getBytes(StandardCharsets.UTF_8));
            } else if (host != null && host.startsWith("geo-service.example")) {
                sendFile(ex, new File(dataDir, "geo.json"));
            } else if (path.startsWith("/v3/1/")) {
                // /v3/1/<APP_KEY>/<region>/<lang>: the first segment with a config file
                File config = null;
                // In /v3/1/abc/eu, abc is tried before eu; the first segment with a
                // config/<segment>.json file wins and empty segments are skipped.
                for (String segment : path.substring("/v3/1/".length()).split("/")) {
                    File f = new File(dataDir, "config/" + segment + ".json");
                    if (config == null && !segment.isEmpty() && f.isFile()) {
                        config = f;
                    }
                }
                sendFile(ex, config);
            } else if (path.startsWith("/res/1/")) {
                sendFile(ex, new File(dataDir, "res/" + new File(path).getName()));
            } else {
                send(ex, 404, null);
            }
        } finally {
            ex.close();
        }
    }

    private static void sendFile(HttpExchange ex, File file) throws IOException {
        if (file == null || !file.isFile()) {
            send(ex, 404, null);
        } else {
            send(ex, 200, Files.readAllBytes(file.toPath()));
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // Runs alone: prints the port to use as -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
    public static void main(String[] args) {
        AdServer s = start();
        System.out.println("ad server stand-in on 127.0.0.1:" + s.port() + ", data " + s.dataDir);
    }
}

/*
 * Runs HttpHelper.get and HttpHelper.post against a JDK HttpServer bound to the loopback address
 * on a free port. The answer handler serves a fixed text to GET, echoes a JSON POST body, gzips
 * the body under /gzip, answers 404 under /missing and sends fewer bytes than its Content-Length
 * under /short. Each path is tried once by GET and once by POST through call, and the server is
 * stopped in finally whatever the outcome.
 */
package app.ads;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

/**
 * HttpHelper.get and post against a loopback server: plain and gzip 200, 4xx, short body.
 */
public class HttpHelperTest {

    /**
     * Body of every GET answer, and of any POST answer whose request was not JSON.
     */
    private static final byte[] TEXT = "hello norladex, hello norladex, hello norladex".getBytes(StandardCharsets.UTF_8);

    @Test
    public void getAndPostHandleBodiesErrorsAndLengthMismatch() throws Exception {
        // Port 0 lets the system pick a free port, and backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", HttpHelperTest::answer);
        server.start();
        try {
            // The base URL is built from the bound address, so it carries whichever port was
            // chosen.
            String base = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
            // non-ASCII text goes out as UTF-8
            String json = "{\"k\":\"Spiel für 2 – ゲーム\"}";
            for (boolean post : new boolean[]{false, true}) {
                // a post is answered with its own body, so the sent body is checked too
                byte[] expected = post ? json.getBytes(StandardCharsets.UTF_8) : TEXT;

                HttpResponse plain = call(post, base + "/plain", json);
                assertEquals(200, plain.code);
                // The body must match byte for byte, so any change to the UTF-8 encoding shows up
                // here.
                assertArrayEquals(expected, plain.body);

                HttpResponse gzip = call(post, base + "/gzip", json);
                assertEquals(200, gzip.code);
                // Same bytes as the plain answer, so HttpHelper must undo the gzip encoding
                // itself.
                assertArrayEquals(expected, gzip.body);

                // A 404 must come out as an IOException rather than as a response.
                try {
                    call(post, base + "/missing", json);
                    fail("4xx must throw, post=" + post);
                } catch (IOException expectedError) {
                }

                // A body that ends before the announced length comes back as null.
                assertNull("Content-Length mismatch, post=" + post, call(post, base + "/short", json));
            }
        } finally {
            server.stop(0);
        }
    }

    private static HttpResponse call(boolean post, String url, String json) throws IOException {
        // Sends the JSON body only for a POST; a GET goes out with no body.
        return post ? HttpHelper.post(new HttpRequest(url), json) : HttpHelper.get(new HttpRequest(url));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        byte[] body = TEXT;
        if ("POST".equals(exchange.getRequestMethod())) {
            // echoed only when sent as JSON
            boolean isJson = "application/json".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
            // A POST without the JSON content type gets an empty body back, so a wrong header
            // makes the byte comparison fail.
            body = isJson ? readAll(exchange.getRequestBody()) : new byte[0];
        }
        String path = exchange.getRequestURI().getPath();
        if (path.equals("/gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, so the bytes are taken only after the
            // try block.
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(body);
            }
            body = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        } else if (path.equals("/missing")) {
            // Length -1 tells the server there is no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        } else if (path.equals("/short")) {
            // chunked body under a Content-Length that claims more bytes than are sent
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length + 10));
            // Length 0 selects a chunked body, while the header set above still claims ten bytes
            // more than are written.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        // A known length is sent as Content-Length and must match the bytes written below.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}

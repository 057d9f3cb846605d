/*
 * Blocking HTTP GET and POST helpers plus asynchronous variants that queue a task on one shared
 * thread pool. Both blocking methods open a HttpURLConnection, apply the request's timeouts and
 * headers, and read the status code and Content-Length. Only on 200 do they read the body,
 * unwrapping gzip when the server says so. They return null when a non-gzip body's length does not
 * match Content-Length, and they throw for status 400 and above. Streams and the connection are
 * closed in finally on every path, including the early null return.
 */
package app.ads;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public class HttpHelper {
    /**
     * Shared by getAsync and postAsync, so at most three requests run at once and further ones
     * wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(3);

    public static void getAsync(HttpRequest request, HttpCallback callback) {
        // The request and callback are wrapped in a GetTask, which runs on a pool thread, not the
        // caller's.
        executor.execute(new GetTask(request, callback));
    }

    /**
     * 同步GET请求 可能抛出IO异常
     */
    public static HttpResponse get(final HttpRequest request) throws IOException {
        // A null request or malformed URL yields null rather than an exception, unlike post, which
        // throws for a bad URL.
        if (request == null)
            return null;

        URL url = null;
        try {
            url = new URL(request.url);
        } catch (MalformedURLException e) {
            AdLog.error("url error! url=" + request.url, e);
        }

        if (url == null) {
            return null;
        }

        InputStream inputStream = null;
        ByteArrayOutputStream bos = null;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setUseCaches(false);
            // Headers from the request are applied after this, so a caller can replace
            // Accept-Encoding.
            connection.setRequestProperty("Accept-Encoding", "gzip");

            // 设置头
            if (request.headers != null) {
                for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // 获得code和Content-Length
            int code = connection.getResponseCode();
            String contentLength = connection.getHeaderField("Content-Length");
            // -1 marks a missing or unparsable Content-Length, which turns off the length check
            // below.
            long totalSize = -1;
            if (contentLength != null) {
                try {
                    totalSize = Long.parseLong(contentLength);
                } catch (Exception e) {
                }
            }

            // 定义返回结构
            HttpResponse response = new HttpResponse();
            response.code = code;
            response.headers = connection.getHeaderFields();

            // Other codes below 400, such as 204 or 304, return a response with code and headers
            // but a null body.
            if (code == HttpURLConnection.HTTP_OK) {
                String contentEncoding = connection.getHeaderField("Content-Encoding");
                inputStream = connection.getInputStream();

                // 返回的是gzip还是原始的数据
                if ("gzip".equals(contentEncoding)) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                bos = new ByteArrayOutputStream();
                long length = StreamUtils.copy(inputStream, bos);

                // The check is skipped for gzip because Content-Length counts compressed bytes
                // while the copied length counts decompressed ones; a plain body with header 100
                // but only 90 bytes copied returns null.
                if ((totalSize != -1) && (!"gzip".equals(contentEncoding)) && (totalSize != length)) {
                    // Content-Length 不匹配
                    return null;
                }
                response.body = bos.toByteArray();
            } else if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("Server Side is Error!");
            }
            return response;
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 异步POST请求
     */
    public static void postAsync(HttpRequest request, String data, HttpCallback callback) {
        // The JSON body string is captured now and sent later on a pool thread through a PostTask.
        executor.execute(new PostTask(request, data, callback));
    }





    /**
     * 同步POST请求 可能抛出IO异常
     */
    public static HttpResponse post(final HttpRequest request, String data) throws IOException {

        URL url = null;
        try {
            url = new URL(request.url);
        } catch (MalformedURLException e) {
            // A malformed URL surfaces as an IOException here, so async callers see it as a
            // failure rather than a null response.
            throw new IOException("Create Url object error! url=" + request.url);
        }

        HttpURLConnection connection = null;
        InputStream inputStream = null;
        DataOutputStream dos = null;
        ByteArrayOutputStream bos = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(request.connectTimeout);
            connection.setReadTimeout(request.readTimeout);
            connection.setUseCaches(false);
            // Set before the caller's headers, so a Content-Type in request.headers overrides it.
            connection.setRequestProperty("Content-Type", "application/json");

            // 设置头
            if (request.headers != null) {
                for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }
            // Getting the output stream starts the request, so all headers must be set before this
            // line. The JSON goes out as UTF-8, and data must not be null.
            dos = new DataOutputStream(connection.getOutputStream());
            dos.write(data.getBytes("UTF-8"));
            dos.flush();
            // 获得code和Content-Length
            int code = connection.getResponseCode();

            // No Accept-Encoding is sent here, but a gzip response is still unwrapped below.
            String contentLength = connection.getHeaderField("Content-Length");
            long totalSize = -1;
            if (contentLength != null) {
                try {
                    totalSize = Long.parseLong(contentLength);
                } catch (Exception e) {
                }
            }

            // 定义返回结构
            HttpResponse response = new HttpResponse();
            response.code = code;
            response.headers = connection.getHeaderFields();

            if (code == HttpURLConnection.HTTP_OK) {
                String contentEncoding = connection.getHeaderField("Content-Encoding");
                inputStream = connection.getInputStream();
                // 返回的是gzip还是原始的数据
                if ("gzip".equals(contentEncoding)) {
                    inputStream = new GZIPInputStream(inputStream);
                }

                bos = new ByteArrayOutputStream();
                long length = StreamUtils.copy(inputStream, bos);
                // Same rule as in get: a plain body whose size differs from Content-Length gives
                // null.
                if ((totalSize != -1) && (!"gzip".equals(contentEncoding)) && (totalSize != length)) {
                    // Content-Length 不匹配
                    return null;
                }
                response.body = bos.toByteArray();
            } else if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("Server Side is Error!");
            }
            return response;
        } catch (IOException e) {
            throw e;
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (Exception ignore) {
                }
                ;
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignore) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ignore) {
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

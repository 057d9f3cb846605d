/*
 * Mutable request holder: the constructor sets only url, headers stay null until assigned, and
 * both timeouts start at 15000 ms.
 */
package app.ads;

import java.util.Map;

/**
 * One HTTP request for HttpHelper. Timeouts are in milliseconds.
 */
public class HttpRequest {
    public String url;
    public Map<String, String> headers;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;

    public HttpRequest(String url) {
        this.url = url;
    }
}

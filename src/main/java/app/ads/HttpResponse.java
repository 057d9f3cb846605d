/*
 * Plain holder of the status code, the header value lists per name, and the body bytes.
 */
package app.ads;

import java.util.List;
import java.util.Map;

/**
 * Answer of HttpHelper; body is set only for a 200.
 */
public class HttpResponse {
    public int code;
    public Map<String, List<String>> headers;
    public byte[] body;
}

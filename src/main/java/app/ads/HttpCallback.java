/*
 * Receives either the response or the request together with the IOException that ended it.
 */
package app.ads;

import java.io.IOException;

/**
 * Result of an async HttpHelper call, reported on the pool thread.
 */
public interface HttpCallback {
    void onSuccess(HttpResponse response);

    void onFailure(HttpRequest request, IOException e);
}

package app.ads;

import java.io.IOException;

/**
 * Runs HttpHelper.post on the pool; a null response counts as a failure.
 */
class PostTask implements Runnable {
    private final HttpRequest request;
    private final String data;
    private final HttpCallback callback;

    PostTask(HttpRequest request, String data, HttpCallback callback) {
        this.request = request;
        this.data = data;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpResponse response;
        try {
            response = HttpHelper.post(request, data);
        } catch (IOException e) {
            callback.onFailure(request, e);
            return;
        }
        if (response == null) {
            callback.onFailure(request, new IOException("no response"));
        } else {
            callback.onSuccess(response);
        }
    }
}

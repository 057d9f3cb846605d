package app.ads;

import java.io.IOException;

/**
 * Runs HttpHelper.get on the pool; a null response counts as a failure.
 */
class GetTask implements Runnable {
    private final HttpRequest request;
    private final HttpCallback callback;

    GetTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void run() {
        HttpResponse response;
        try {
            response = HttpHelper.get(request);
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

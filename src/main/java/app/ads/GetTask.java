/*
 * Runnable that performs a blocking GET and reports the result to its callback.
 */
package app.ads;

import java.io.IOException;

/**
 * Runs HttpHelper.get on the pool; a null response counts as a failure.
 */
class GetTask implements Runnable {
    final HttpRequest request;
    private final HttpCallback callback;

    GetTask(HttpRequest request, HttpCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Non-final, so a subclass can replace the request and keep the reporting in run.
     */
    HttpResponse call() throws IOException {
        return HttpHelper.get(request);
    }

    @Override
    public void run() {
        HttpResponse response;
        try {
            response = call();
        } catch (IOException e) {
            // Returns right after reporting, so a failure is never followed by a success call.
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

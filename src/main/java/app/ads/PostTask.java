/*
 * Reuses GetTask's running and reporting and swaps only the call, passing data along to
 * HttpHelper.post.
 */
package app.ads;

import java.io.IOException;

/**
 * Runs HttpHelper.post on the pool, reporting as GetTask does.
 */
class PostTask extends GetTask {
    private final String data;

    PostTask(HttpRequest request, String data, HttpCallback callback) {
        super(request, callback);
        this.data = data;
    }

    @Override
    HttpResponse call() throws IOException {
        return HttpHelper.post(request, data);
    }
}

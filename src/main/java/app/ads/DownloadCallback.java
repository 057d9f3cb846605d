/*
 * Stores a prefetched image's raw response bytes in the loader's cache under its file name, or
 * logs the URL and exception when the request fails.
 */
package app.ads;

import java.io.IOException;

class DownloadCallback implements HttpCallback {

    final ImageLoader loader;
    final String url;
    final String fileName;

    DownloadCallback(ImageLoader loader, String url, String fileName) {
        this.loader = loader;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        AdLog.error("donwload faile" + url, e);
    }

    @Override
    public void onSuccess(HttpResponse response) {
        byte[] data = response.body;
        // The body stays null for any status other than 200, so nothing is cached then.
        if (data == null) {
            return;
        }
        loader.cache.put(fileName, data);
    }

}

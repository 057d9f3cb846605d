package app.ads;

import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;

/**
 * Handles a fetch started by display: it decodes the bytes and posts them to the view when the
 * view still wants this URL, then caches the bytes either way.
 */
class ImageViewCallback implements HttpCallback {

    final ImageLoader loader;
    final String url;
    final ImageView view;
    final String fileName;

    ImageViewCallback(ImageLoader loader, String url, ImageView view, String fileName) {
        this.loader = loader;
        this.url = url;
        this.view = view;
        this.fileName = fileName;
    }

    @Override
    public void onFailure(HttpRequest request, IOException e) {
        AdLog.error("donwload faile " + url, e);
    }

    @Override
    public void onSuccess(HttpResponse response) {
        byte[] data = response.body;
        if (data == null) {
            return;
        }
        // A view reused for another URL has a new tag, so this stale image is skipped but still
        // cached below.
        if (view.getTag().equals(url)) {
            AdManager.mainHandler.post(loader.new ImageSetter(view, BitmapFactory.decodeByteArray(data, 0, data.length)));
        }
        loader.cache.put(fileName, data);
    }

}

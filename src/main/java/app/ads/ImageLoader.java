/*
 * Shows and prefetches ad images, keying a shared byte cache by the text after a URL's last slash.
 * display draws a cached bitmap right away and otherwise fetches it; preload and download only
 * fill the cache. Views are tagged with their URL so a late response for an old URL is not drawn.
 * Bitmaps are always applied to views through ImageSetter posted to the main handler.
 */
package app.ads;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

public class ImageLoader {

    /**
     * Written by the download callbacks on pool threads and read by display and the cache queries.
     */
    ImageCache cache;

    /**
     * Created eagerly, but the constructor is public, so any other instance keeps its own separate
     * cache.
     */
    private static ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public ImageLoader() {
        cache = new ImageCache();
    }

    public void download(String url) {
        int index = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1;
        String fileName = url.substring(index);
        if (!cache.contains(fileName)) {
            HttpHelper.getAsync(new HttpRequest(url), new DownloadCallback(this, url, fileName));
        }
    }

    public void display(String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int index = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1;
        String fileName = url.substring(index);
        Bitmap bitmap = cache.getBitmap(fileName);
        if (bitmap != null) {
            // The tag moves on too, so an earlier download still running for this view is dropped.
            view.setTag(url);
            // Posted even when already on the main thread, so the bitmap appears on a later loop
            // pass.
            AdManager.mainHandler.post(new ImageSetter(view, bitmap));
        } else {
            loadImage(url, view);
        }
    }

    private void loadImage(String url, ImageView view) {
        int index = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1;
        String fileName = url.substring(index);
        // The tag is set before the request starts so the callback can tell whether this view
        // still wants this URL.
        view.setTag(url);

        HttpHelper.getAsync(new HttpRequest(url), new ImageViewCallback(this, url, view, fileName));
    }

    public boolean isCached(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        int index = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1;
        String fileName = url.substring(index);
        return cache.contains(fileName);
    }

    public Bitmap getCachedBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int index = url.lastIndexOf("/") == -1 ? 0 : url.lastIndexOf("/") + 1;
        String fileName = url.substring(index);
        return cache.getBitmap(fileName);
    }

    public void preload(String adImageUrl) {
        if (TextUtils.isEmpty(adImageUrl)) {
            return;
        }
        int index = adImageUrl.lastIndexOf("/") == -1 ? 0 : adImageUrl.lastIndexOf("/") + 1;
        String fileName = adImageUrl.substring(index);
        // download checks the cache again, so the request starts only if the entry is still
        // missing.
        if (!cache.contains(fileName)) {
            download(adImageUrl);
        }
    }

    /**
     * Inner class so callbacks can create it through a loader; a null bitmap, as BitmapFactory
     * returns for undecodable bytes, leaves the view unchanged.
     */
    class ImageSetter implements Runnable {

        private ImageView imageView;
        private Bitmap bitmap;

        public ImageSetter(ImageView imageView, Bitmap bitmap) {
            this.imageView = imageView;
            this.bitmap = bitmap;
        }

        public void run() {
            if (imageView != null && bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }
    }

}

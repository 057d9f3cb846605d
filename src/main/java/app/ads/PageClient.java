/*
 * WebViewClient that loads every requested link in the same WebView and returns true, so no other
 * app is asked to open it.
 */
package app.ads;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.norladex.star.self.WebActivity;

/**
 * Keeps link navigation inside the activity's WebView.
 */
public class PageClient extends WebViewClient {

    public PageClient(WebActivity activity) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

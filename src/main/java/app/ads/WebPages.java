/*
 * Copies the three bridge pages from the assets into a pages folder under AppConfig.storageDir,
 * then publishes that folder as AppConfig.pagesDir. storageDir must be set before install runs.
 */
package app.ads;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the offer, more and task pages from the assets into a folder under AppConfig.storageDir,
 * which AppConfig.pagesDir then names (WebActivity loads them from there).
 */
public final class WebPages {
    private static final String[] PAGES = {"offerwall.htm", "morewall.htm", "taskdetail.htm"};

    public static void install(Context context) {
        File dir = new File(AppConfig.storageDir, "pages");
        dir.mkdirs();
        // Copied on every start, so an updated library ships its pages.
        for (String page : PAGES) {
            // Each page has its own try block, so a failed copy is logged and the remaining pages
            // are still copied. The streams are closed whatever happens.
            try (InputStream in = context.getAssets().open(page);
                 OutputStream out = new FileOutputStream(new File(dir, page))) {
                StreamUtils.copy(in, out);
            } catch (Exception e) {
                AdLog.error("copy page " + page, e);
            }
        }
        // pagesDir is set after the loop, whatever the individual copies returned.
        AppConfig.pagesDir = dir.getPath();
    }
}

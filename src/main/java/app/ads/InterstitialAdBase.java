/*
 * Base for interstitial platforms, which must implement showAd. It also provides a helper that
 * sizes a native ad layout. On large screens fitNativeMedia fits a 480x800 frame into 90% of the
 * screen, centres it and caps the media width. Otherwise it only caps the media image at the
 * screen width.
 */
package app.ads;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norladex.star.R;
import com.norladex.star.plugin.AdSize;

/**
 * 🧱 InterstitialAdBase
 * <p>
 * 插屏广告基类，子类实现具体平台的展示逻辑。
 */
public abstract class InterstitialAdBase extends AdPlatformBase
{
    //按 480x800 的比例适配原生广告布局
    public static void fitNativeMedia(ViewGroup layout)
    {
        ImageView mediaView = layout.findViewById(R.id.norladex_nativeAdMedia);

        if (SettingsConfig.isLargeScreen())
        {
            float vWidth = 480 * 1.0f;
            float vHeight = 800 * 1.0f;
            float fitRatio = 0.9f;
            float fitWidth = AdSize.getWidthPixels() * fitRatio;
            float fitHeight = AdSize.getHeightPixels() * fitRatio;
            float fitRatioWH = 0.6f;

            // Scales by width unless the fitted area is wider than 0.6. For a 1600x2560 screen the
            // area is 1440x2304 (0.625), so the scale is 2304/800 = 2.88 and the frame is about
            // 1382x2304.
            float finalRatio = fitWidth / vWidth;
            if (fitRatioWH < fitWidth / fitHeight)
            {
                finalRatio = fitHeight / vHeight;
            }

            float imageHeight = vHeight * finalRatio;
            float imageWidth = vWidth * finalRatio;
            float rateWH = 2.048f;
            // The frame's width/height is always 480/800 = 0.6, below 2.048, so maxWidth equals
            // imageWidth.
            float maxWidth = 1024.0f * (rateWH < imageWidth / imageHeight ? imageHeight / 500.0f : imageWidth / 1024.0f);

            RelativeLayout mediaLayout = layout.findViewById(R.id.norladex_rootLayout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) imageWidth, (int) imageHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            mediaLayout.setLayoutParams(params);
            mediaView.setMaxWidth((int) maxWidth);
        } else
        {
            mediaView.setMaxWidth(AdSize.getWidthPixels());
        }
    }

    public abstract void showAd(String page);
}

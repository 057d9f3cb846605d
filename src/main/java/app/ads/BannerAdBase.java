/*
 * Base for banners placed in a 320x250 dp container that is built once and then scaled, moved and
 * turned to fit a target area. loadAd creates the RelativeLayout on first use, with the app
 * context and the configured background colour. Each placeBanner overload first calls the
 * subclass's showBanner, resets the layout params to the base size, then applies scale,
 * translation and rotation through ViewTransforms. All three fit by one rule: scale to the target
 * height when the target is wider in aspect than 320:250, otherwise to its width. They differ in
 * placement: a fixed landscape offset; centring with optional ±90 degree rotation; or landscape
 * centring between given bars that also shifts two other views.
 */
package app.ads;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norladex.star.plugin.AdSize;

/**
 * 🧱 BannerAdBase
 * <p>
 * 320x250 广告容器基类，负责容器的创建、缩放、平移与旋转。
 */
public abstract class BannerAdBase extends AdPlatformBase
{
    /**
     * Not set in this class. Once a subclass sets it, loadAd returns right after super.loadAd and
     * skips building the container.
     */
    public boolean initialized;
    public RelativeLayout bannerLayout;
    /**
     * Base container size in pixels, set by the first loadAd that builds the layout; 0 until then.
     */
    public int bannerWidth = 0, bannerHeight = 0;

    public View getBannerView()
    {
        return bannerLayout;
    }

    @Override
    public void loadAd(AdCandidate ad)
    {
        super.loadAd(ad);
        if (initialized)
            return;

        //广告容器默认尺寸
        if (bannerLayout == null)
        {
            // The cast truncates. Density 2.0 gives 640x500, and density 1.5 gives 480x375.
            bannerWidth = (int) (AdSize.density * 320);
            bannerHeight = (int) (AdSize.density * 250);
            bannerLayout = new RelativeLayout(AppInitializer.appContext);
            RelativeLayout.LayoutParams bannerParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            bannerLayout.setLayoutParams(bannerParams);
            bannerLayout.setBackgroundColor(AppConfig.backgroundColor);
        }
    }

    public void placeBanner( int layoutWidth, int layoutHeight)
    {
        // bannerLayout must exist, so loadAd must have run first. showBanner is called with a null
        // page before any transform.
        showBanner(null);
        //默认屏幕宽度
        int screenWidth = (layoutWidth == -1 ? AdSize.getWidthPixels() : layoutWidth);
        //默认屏幕高度
        int screenHeight = (layoutHeight == -1 ? AdSize.getHeightPixels() : layoutHeight);
        //默认为最大高度
        if (screenHeight > AdSize.getHeightPixels())
        {
            screenHeight = AdSize.getHeightPixels();
        }
        //默认为最大宽度
        if (screenWidth > AdSize.getWidthPixels())
        {
            screenWidth = AdSize.getWidthPixels();
        }

        // Resetting to the base size on every call keeps an enlargement from an earlier call
        // (finalScale > 1 below) from compounding.
        android.view.ViewGroup.LayoutParams adLayoutParams = bannerLayout.getLayoutParams();
        adLayoutParams.width = bannerWidth;
        adLayoutParams.height = bannerHeight;
        float scaleFitDX = 1.0f * bannerWidth / (bannerHeight * 1.0f);
        // The base aspect is 320:250 = 1.28. For a wider target such as 1920x1080 (1.78), height
        // decides: 1080/500 = 2.16 with a 640x500 base. For a taller target such as 1080x1920,
        // width decides: 1080/640 = 1.6875.
        float finalScale = scaleFitDX < ((screenWidth * 1.0f) / (screenHeight * 1.0f)) ? ((screenHeight * 1.0f) / (bannerHeight * 1.0f)) : ((screenWidth * 1.0f) / (bannerWidth * 1.0f));
        ViewTransforms.setScaleX(bannerLayout, finalScale);
        ViewTransforms.setScaleY(bannerLayout, finalScale);

        // Landscape shift is half of one ninth of the target height, in integer steps: 1080 gives
        // 120, then 60.
        int translateScreenY = ((screenHeight) / 9) / 2;
        float scaleTranslateY = translateScreenY;
        if (finalScale < 1)
        {
            // When shrunk, the negative term (h*s - h)/2 lowers the shift by half the lost height.
            // For example, h 500 at scale 0.8 adds -50.
            scaleTranslateY += (bannerHeight * finalScale - bannerHeight) / 2.0f;
        }
        // Orientation is read from the app context's current configuration on each call.
        int orientation = AppInitializer.appContext.getResources().getConfiguration().orientation;
        //竖屏不平移
        float screenY = orientation == Configuration.ORIENTATION_PORTRAIT ? 0.0F : scaleTranslateY;
        ViewTransforms.setTranslationX(bannerLayout,0);
        ViewTransforms.setTranslationY(bannerLayout,screenY);
        ViewTransforms.setRotation(bannerLayout,0.0F);
        // Only an enlarged container has its layout params grown to the scaled size; otherwise
        // they stay at the base size.
        if (finalScale > 1)
        {
            android.view.ViewGroup.LayoutParams bannerImageLayoutParams = bannerLayout.getLayoutParams();
            bannerImageLayoutParams.width = (int) (bannerWidth * finalScale);
            bannerImageLayoutParams.height = (int) (bannerHeight * finalScale);
        }
    }

    /**
     * Called at the start of every placeBanner overload with a null page.
     */
    public abstract void showBanner(String page);

    //banner布局，按配置的屏幕方向平移并旋转
    public void placeBanner(int layoutWidth, int layoutHeight, int offsetX, int offsetY)
    {
        showBanner(null);

        int screenWidth = 0;
        int screenHeight = 0;
        // AppConfig.bannerRotationMode picks the layout. 0 keeps it upright, 3 rotates 90 degrees and 5
        // rotates -90 degrees. Any nonzero value swaps the default sizes because the area is
        // turned. Values other than 0, 3 and 5 scale the container but leave its translation and
        // rotation unchanged. Sizes are not clamped in this overload.
        if (AppConfig.bannerRotationMode == 0)
        {
            //默认为屏幕宽度
            screenWidth = (layoutWidth == -1 ? AdSize.getWidthPixels() : layoutWidth);
            //默认为屏幕高度
            screenHeight = (layoutHeight == -1 ? AdSize.getHeightPixels() : layoutHeight);
        } else
        {
            //旋转后宽高互换
            screenWidth = (layoutWidth == -1 ? AdSize.getHeightPixels() : layoutWidth);
            screenHeight = (layoutHeight == -1 ? AdSize.getWidthPixels() : layoutHeight);
        }

        //广告容器设置默认尺寸
        android.view.ViewGroup.LayoutParams adLayoutParams = bannerLayout.getLayoutParams();
        adLayoutParams.width = bannerWidth;
        adLayoutParams.height = bannerHeight;

        //缩放比例
        float scaleRatio = 1.0f * bannerWidth / (bannerHeight * 1.0f);
        // Same fit rule as the other overloads, applied to the possibly swapped target sizes.
        float scaleFitCenterX = scaleRatio < ((screenWidth * 1.0f) / (screenHeight * 1.0f)) ? ((screenHeight * 1.0f) / (bannerHeight * 1.0f)) : ((screenWidth * 1.0f) / (bannerWidth * 1.0f));

        //正确缩放比例
        ViewTransforms.setScaleX(bannerLayout, scaleFitCenterX);
        ViewTransforms.setScaleY(bannerLayout, scaleFitCenterX);

        //缩放容器尺寸
        float scaleAdLayoutWidth = bannerWidth * scaleFitCenterX;
        float scaleAdLayoutHeight = bannerHeight * scaleFitCenterX;

        //居中平移转换
        float firstFitTranslateAdX = (screenWidth - scaleAdLayoutWidth) / 2.0f;
        // Centring takes half the free space on each axis, and the fix terms add half the growth
        // from scaling. Example for mode 0 with a 640x500 base and a 1920x1080 target: the scale
        // is 2.16, giving 1382.4x1080. Centring X is 268.8 and Y is 0; fix X is 371.2 and Y is
        // 290.
        float firstFitTranslateAdY = (screenHeight - scaleAdLayoutHeight) / 2.0f;
        //缩放造成的偏差
        float fixTranslateAdX = (scaleAdLayoutWidth - bannerWidth) / 2.0f;
        float fixTranslateAdY = (scaleAdLayoutHeight - bannerHeight) / 2.0f;

        if (AppConfig.bannerRotationMode == 0)
        {
            //默认平移
            if (offsetX == -1)
                offsetX = (AdSize.getWidthPixels() - screenWidth) / 2;
            // Offsets of -1 centre the target within the screen. A 1000-wide target on a 1920-wide
            // screen gives offsetX 460.
            if (offsetY == -1)
                offsetY = (AdSize.getHeightPixels() - screenHeight) / 2;

            int translateAdX = offsetX;
            int translateAdY = offsetY;

            float finalAdTranslateX = translateAdX + firstFitTranslateAdX + fixTranslateAdX;
            float finalAdTranslateY = translateAdY + firstFitTranslateAdY + fixTranslateAdY;
            ViewTransforms.setTranslationX(bannerLayout, finalAdTranslateX);
            // X is applied as summed, while the Y sum is applied negated.
            ViewTransforms.setTranslationY(bannerLayout,-finalAdTranslateY);
        } else if (AppConfig.bannerRotationMode == 3)
        {
            //旋转轴
            float changeLayoutAxis = (bannerWidth - bannerHeight) / 2;

            // Integer division happens before widening, so 960x750 gives an axis shift of 105.
            // Rotation swaps the axes, so the Y terms feed the X translation and the other way
            // round. In this mode a given offsetX is mirrored as heightPixels -
            // screenWidth - value.
            if (offsetX == -1)
                offsetX = (AdSize.getHeightPixels() - screenWidth) / 2;
            else
                offsetX = AdSize.getHeightPixels() - screenWidth - offsetX;
            // The defaults use the swapped screen sides, matching the swapped target sizes above.
            if (offsetY == -1)
                offsetY = (AdSize.getWidthPixels() - screenHeight) / 2;

            int translateAdX = offsetY;
            int translateAdY = offsetX;
            ViewTransforms.setTranslationX(bannerLayout, translateAdX + firstFitTranslateAdY + fixTranslateAdY - changeLayoutAxis);
            ViewTransforms.setTranslationY(bannerLayout,-(translateAdY + firstFitTranslateAdX + fixTranslateAdX + changeLayoutAxis));
            ViewTransforms.setRotation(bannerLayout,90.0f);
        } else if (AppConfig.bannerRotationMode == 5)
        {
            //旋转轴
            float changeLayoutAxis = (bannerWidth - bannerHeight) / 2;
            // Same axis shift and swapped terms as the 90 degree case, but here offsetY is the
            // value that gets mirrored.
            if (offsetX == -1)
                offsetX = (AdSize.getHeightPixels() - screenWidth) / 2;
            if (offsetY == -1)
                offsetY = (AdSize.getWidthPixels() - screenHeight) / 2;
            else
                offsetY = AdSize.getWidthPixels() - screenHeight - offsetY;

            int translateAdX = offsetY;
            int translateAdY = offsetX;
            ViewTransforms.setTranslationX(bannerLayout,translateAdX + firstFitTranslateAdY + fixTranslateAdY - changeLayoutAxis);
            ViewTransforms.setTranslationY(bannerLayout,-(translateAdY + firstFitTranslateAdX + fixTranslateAdX + changeLayoutAxis));
            ViewTransforms.setRotation(bannerLayout,-90.0f);
        }
    }

    //一般使用
    public void placeBanner(int layoutWidth, int layoutHeight, int statusBarHeight, int bottomBarHeight, TextView scoreView, ViewGroup plusViews)
    {
        // Clamps and fits like the first overload. Placement differs: portrait keeps Y at 0, while
        // landscape centres the container between statusBarHeight and bottomBarHeight.
        showBanner(null);
        //默认屏幕宽度
        int screenWidth = (layoutWidth == -1 ? AdSize.getWidthPixels() : layoutWidth);
        //默认屏幕高度
        int screenHeight = (layoutHeight == -1 ? AdSize.getHeightPixels() : layoutHeight);
        //默认为最大高度
        if (screenHeight > AdSize.getHeightPixels())
        {
            screenHeight = AdSize.getHeightPixels();
        }
        //默认为最大宽度
        if (screenWidth > AdSize.getWidthPixels())
        {
            screenWidth = AdSize.getWidthPixels();
        }

        android.view.ViewGroup.LayoutParams adLayoutParams = bannerLayout.getLayoutParams();
        adLayoutParams.width = bannerWidth;
        adLayoutParams.height = bannerHeight;
        float scaleFitDX = 1.0f * bannerWidth / (bannerHeight * 1.0f);
        float finalScale = scaleFitDX < ((screenWidth * 1.0f) / (screenHeight * 1.0f)) ? ((screenHeight * 1.0f) / (bannerHeight * 1.0f)) : ((screenWidth * 1.0f) / (bannerWidth * 1.0f));
        ViewTransforms.setScaleX(bannerLayout, finalScale);
        ViewTransforms.setScaleY(bannerLayout, finalScale);
        float moveY = 0.0f;

        int orientation = AppInitializer.appContext.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            moveY = 0.0f;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (SettingsConfig.isLargeScreen())
            {
                // In landscape on large screens, the height left after bottomBarHeight and
                // statusBarHeight, plus the navigation bar, centres the container. The score view
                // moves down by half the gap, and plusViews moves up by 0.3 of that.
                int textOffset = (int) ((AdSize.getHeightPixels() + AdSize.getNavigationBarHeight() - bottomBarHeight - statusBarHeight) / 2 - (bannerHeight * finalScale) / 2.0f) / 2;
                // scoreView and plusViews are touched only here, in large-screen landscape, so
                // other cases never read them.
                ViewTransforms.setTranslationY(scoreView,textOffset);
                ViewTransforms.setTranslationY(plusViews,-textOffset*0.3f);

                // Integer arithmetic using the unscaled bannerHeight, unlike textOffset. Height
                // 1080, navigation bar 0 and bars 100 and 80 give 900/2 - 500/2 = 200.
                moveY = (AdSize.getHeightPixels() + AdSize.getNavigationBarHeight() - bottomBarHeight - statusBarHeight) / 2 -  bannerHeight / 2;
            }
            else
            {
                // Small landscape screens leave out the navigation bar height.
                moveY = (AdSize.getHeightPixels() - bottomBarHeight - statusBarHeight) / 2 -  bannerHeight / 2;
            }
        }
        // X and rotation are reset on each call, so a rotation from the four-argument overload
        // does not persist; orientations other than portrait and landscape keep moveY 0.
        ViewTransforms.setTranslationX(bannerLayout, 0);
        ViewTransforms.setTranslationY(bannerLayout,moveY);
        ViewTransforms.setRotation(bannerLayout,0.0F);
    }
}

/*
 * Click handler holding one Icon: it reads the icon's ad data and listener through Icon's static
 * getters at click time, so changes made to the icon after construction are seen.
 */
package app.ads;

import android.view.View;

import com.norladex.star.self.ads.Icon;

public class IconViewClickListener implements View.OnClickListener {

    final Icon icon;

    public IconViewClickListener(Icon icon) {
        super();
        this.icon = icon;

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless the icon has ad data; the icon listener is called after
        // IconManager handles the click.
        if (Icon.getAdData(icon) != null) {
            IconManager.getInstance().onAdClick(Icon.getAdData(icon));
            if (Icon.getIconListener(icon) != null) {
                Icon.getIconListener(icon).onIconClick();
            }
        }
    }

}

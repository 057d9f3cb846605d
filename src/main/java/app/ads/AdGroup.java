/*
 * A plain record of the campaign ads of one type.
 */
package app.ads;

import com.norladex.star.data.SelfAdData;

import java.util.List;

/**
 * Campaign ads that AdSelector.drawAds draws several of at once, by type.
 */
public class AdGroup {
    public String type;
    public List<SelfAdData> ads;
}

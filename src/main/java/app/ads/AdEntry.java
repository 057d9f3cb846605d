/*
 * A plain record grouping campaign ads by type and key.
 */
package app.ads;

import com.norladex.star.data.SelfAdData;

import java.util.List;

/**
 * Campaign ads for one ad type and key (page); "default" stands for any.
 */
public class AdEntry {
    public String type;
    public String key;
    public List<SelfAdData> ads;
}

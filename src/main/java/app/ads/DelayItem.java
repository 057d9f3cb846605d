/*
 * Holds the four fields of one interstitial delay rule, all kept as strings.
 */
package app.ads;

/**
 * An interstitial delay rule (posweight, delaytime, delaytype, startpos).
 */
public class DelayItem extends AdConfigItem {
    public String posWeight;
    public String delayTime;
    public String delayType;
    public String startPos;
}

/*
 * Adds to AdPlatformBase one required showAd that takes the page name.
 */
package app.ads;

/**
 * Base of the rewarded video platforms.
 */
public abstract class RewardedVideoBase extends AdPlatformBase {
    public abstract void showAd(String page);
}

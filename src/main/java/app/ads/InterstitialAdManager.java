package app.ads;

import com.norladex.star.data.SelfAdData;
import com.norladex.star.plugin.AdType;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton. adCandidate, currentAd and skipNext carry state from a step-1 call of
 * showWithGapAndDelay to the following step-2 call.
 */
public final class InterstitialAdManager {

    private static InterstitialAdManager mInstance = new InterstitialAdManager();

    public static InterstitialAdManager getInstance() {
        return mInstance;
    }

    private int gapMillis = -1;
    private Map<String, Integer> pageLevels = new HashMap<>();
    public static long lastShowTime;
    private boolean skipNext;
    private AdCandidate adCandidate;
    public static boolean interstitialBusy;
    public static boolean homeShown;
    InterstitialAdBase currentAd = null;

    public void showPage(String pageName, int showMode) {
        // Check level and gap constraints unless the page is "switchin"
        if (!"switchin".equals(pageName)
                && this.checkLevel(pageName)
                && this.checkGap(pageName)) {
            this.skipNext = true;
            return;
        }

        // Check if blocked
        if (AdGate.isBlocked(AdType.TYPE_INTERSTITIAL, pageName)) {
            return;
        }

        // Select ad based on show mode
        if (showMode == 0) {
            adCandidate = AdStrategyManager.getInstance().getAd(AdType.TYPE_INTERSTITIAL, pageName);
        } else if (showMode == 1) {
            adCandidate = AdStrategyManager.getInstance().getAdOrSelf(AdType.TYPE_INTERSTITIAL, pageName);
        } else if (showMode == 2) {
            if (AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_INTERSTITIAL, pageName)) {
                adCandidate = new AdCandidate();
                adCandidate.type = AdType.TYPE_INTERSTITIAL;
                adCandidate.name = "self";
                adCandidate.page = pageName;
            } else {
                adCandidate = AdStrategyManager.getInstance().getAdOrSelf(AdType.TYPE_INTERSTITIAL, pageName);
            }
        }

        // Try to get the ad if config exists
        if (adCandidate != null) {
            currentAd = AdProvider.getInterstitial(adCandidate.name, pageName);

            // Fallback to self-promotion if primary ad fails
            if (currentAd == null || !currentAd.isReady()) {
                if (AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_INTERSTITIAL, pageName)) {
                    adCandidate = new AdCandidate();
                    adCandidate.type = AdType.TYPE_INTERSTITIAL;
                    adCandidate.name = "self";
                    adCandidate.page = pageName;
                    currentAd = AdProvider.getInterstitial(adCandidate.name, pageName);
                } else {
                    AdLog.log("All no fill!");
                }
            }

            // Show the ad if it's ready
            if (adCandidate != null && currentAd != null && currentAd.isReady()) {
                // Listeners see the loaded ad's own name.
                adCandidate.name = currentAd.getAdName();
                AdGate.listener.onAdSelected(adCandidate);

                try {
                    AdManager.mainHandler.post(new PageShowTask(this, pageName));

                    // Set up home screen reset if needed
                    if ("home".equals(pageName) && !homeShown) {
                        homeShown = true;
                        AdManager.mainHandler.postDelayed(new HomeResetTask(this), 8000L);
                    }
                } catch (Exception e) {
                    AdLog.logError("showInterstitial e", e);
                }
            }
        }
    }

    public void showWithGap(boolean checkGap, int step, String pageName, int showMode) {
        // A fallback delay of 0 means an unconfigured ad shows at once.
        showWithGapAndDelay(checkGap, step, 0, pageName, showMode);
    }

    /**
     * Show interstitial with gap check and custom delay
     * @param checkGap - True if should check time gap between shows
     * @param step - Current step (1=prepare, 2=show)
     * @param delayMillis - Fallback delay in milliseconds when no configured delay exists
     * @param pageName - Page identifier
     * @param showMode - 0=normal, 1=with backup, 2=self ad first when enabled
     */
    public void showWithGapAndDelay(boolean checkGap, int step, int delayMillis, String pageName, int showMode) {
        AdLog.log("intersitital isgap=" + checkGap + ",startpos=" + step + ",page=" + pageName + ",type=" + showMode);

        // Check if this ad type is blocked
        if (AdGate.isBlocked(AdType.TYPE_INTERSTITIAL, pageName)) {
            return;
        }

        int delay = 0;

        // Process based on the current step
        if (AdStrategyManager.getInstance().delayConfig == null) {
            // Config missing, just proceed
        } else if (step == 1) {
            // Preparation phase: check conditions and load ad

            // Check level and gap restrictions
            boolean shouldSkip = false;
            // With checkGap, both level and gap must ask to skip. Without it, the level check
            // alone decides.
            if (checkGap) {
                if (this.checkLevel(pageName) && this.checkGap(pageName)) {
                    shouldSkip = true;
                }
            } else if (this.checkLevel(pageName)) {
                shouldSkip = true;
            }

            if (shouldSkip) {
                // Also makes the matching step-2 call return without showing.
                this.skipNext = true;
                return;
            }

            // Load appropriate ad based on mode
            if (showMode == 0) {
                adCandidate = AdStrategyManager.getInstance().getAd(AdType.TYPE_INTERSTITIAL, pageName);
            } else if (showMode == 1) {
                adCandidate = AdStrategyManager.getInstance().getAdOrSelf(AdType.TYPE_INTERSTITIAL, pageName);
            } else if (showMode == 2) {
                if (AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_INTERSTITIAL, pageName)) {
                    adCandidate = new AdCandidate();
                    adCandidate.type = AdType.TYPE_INTERSTITIAL;
                    adCandidate.name = "self";
                    adCandidate.page = pageName;
                } else {
                    adCandidate = AdStrategyManager.getInstance().getAdOrSelf(AdType.TYPE_INTERSTITIAL, pageName);
                }
            }

            // Try to load the ad
            if (adCandidate != null) {
                currentAd = AdProvider.getInterstitial(adCandidate.name, pageName);

                if (currentAd == null || !currentAd.isReady()) {
                    AdLog.log("All no fill!");
                    if (AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_INTERSTITIAL, pageName)) {
                        adCandidate = new AdCandidate();
                        adCandidate.type = AdType.TYPE_INTERSTITIAL;
                        adCandidate.name = "self";
                        adCandidate.page = pageName;
                        currentAd = AdProvider.getInterstitial(adCandidate.name, pageName);
                    }
                }

                if (currentAd != null && adCandidate != null) {
                    adCandidate.name = currentAd.getAdName();
                }

                // Check if this ad is allowed by controller
                if (!AdStrategyManager.getInstance().delayConfig.shouldPass(adCandidate.name)) {
                    this.skipNext = false;
                    return;
                }

                this.skipNext = true;
            }
        } else if (step == 2 && adCandidate != null) {
            // Show phase: display the prepared ad

            // Skip if flagged
            if (this.skipNext) {
                // The flag is consumed, so only one step-2 call is skipped.
                this.skipNext = false;
                return;
            }

            this.skipNext = false;
            delay = AdStrategyManager.getInstance().delayConfig.getDelayMillis(adCandidate.name);
            // -1 means no delay is configured for this ad, so the caller's delayMillis is used.
            if (delay == -1) {
                delay = delayMillis;
            }
        }

        AdLog.log("interstitial page=" + pageName + ",delayMill=" + delayMillis + ",delayTime=" + delay + ",startpos=" + step + ",type=" + showMode);

        // Show the ad if it's ready
        if (adCandidate != null && currentAd != null && currentAd.isReady()) {
            AdGate.listener.onAdSelected(adCandidate);
            AdLog.log("show intersitital isgap=" + checkGap + ",startpos=" + step + ",page=" + pageName);
            AdManager.mainHandler.postDelayed(new DelayedPageShowTask(this, pageName), delay);
        }
    }

    /**
     * Uses getAd only, without a backup. A self ad is tried only when the network ad is missing or
     * unready.
     */
    public void showIfGift(String pageName) {
        // Check if this ad type is blocked
        if (AdGate.isBlocked(AdType.TYPE_INTERSTITIAL, pageName)) {
            return;
        }

        AdCandidate candidate = AdStrategyManager.getInstance().getAd(AdType.TYPE_INTERSTITIAL, pageName);

        if (candidate != null) {
            currentAd = AdProvider.getInterstitial(candidate.name, pageName);

            // Try fallback if primary ad fails
            if (currentAd == null || !currentAd.isReady()) {
                if (AdPolicy.getInstance().isSelfAdEnabled(AdType.TYPE_INTERSTITIAL, pageName)) {
                    candidate = new AdCandidate();
                    candidate.type = AdType.TYPE_INTERSTITIAL;
                    candidate.name = "self";
                    candidate.page = pageName;
                    currentAd = AdProvider.getInterstitial(candidate.name, pageName);
                } else {
                    AdLog.log("All no fill!");
                }
            }

            // Handle gift reward case
            if (currentAd != null && currentAd instanceof GiftInterstitialAd
                    && !AdListUtils.isGiftShown(AdPolicy.getInstance().getCtrlConfig())) {
                AdLog.log("gift intersitital ctrl");
                SelfAdData adData = AdSelector.randomAd(AdType.TYPE_INTERSTITIAL, pageName);
                if (adData != null) {
                    CoinRewarder.rewardCoins(AppInitializer.appContext, adData, adData.coins);
                    // Drop the resource reference
                    adData.res = null;
                    EventTracker.getInstance().track(pageName, AdType.TYPE_INTERSTITIAL, "show", adData);
                }
                return;
            }

            // Show the ad if it's ready
            if (currentAd != null && currentAd.isReady()) {
                candidate.name = currentAd.getAdName();
                AdGate.listener.onAdSelected(candidate);

                try {
                    AdManager.mainHandler.post(new GiftPageShowTask(this, pageName));
                } catch (Exception e) {
                    AdLog.logError(e);
                }
            }
        }
    }

    /**
     * False when the network is not connected, the page is blocked, or anything throws.
     */
    public boolean hasInterstitial(String pageName) {
        try {
            if (!AppConfig.networkConnected) {
                return false;
            }

            // Check if blocked
            if (AdGate.isBlocked(AdType.TYPE_INTERSTITIAL, pageName)) {
                return false;
            }

            // Check if ad is available
            return AdProvider.hasInterstitialAd(pageName);
        } catch (Exception exception) {
            AdLog.logError("hasInterstitial e", exception);
        }
        return false;
    }

    /**
     * Returns true when this call should be skipped. Example: with a configured level of 3, calls
     * 1 and 2 return true (counter 1→2→3), and call 3 returns false and resets to 1. That gives
     * one show per three calls. Levels of 1 or less never skip, and "home" is never skipped.
     */
    public boolean checkLevel(String pageName) {
        // Home screen is exempt from level checks
        if ("home".equals(pageName)) {
            return false;
        }

        // Get current level for this page
        int level = 1;
        if (this.pageLevels.containsKey(pageName)) {
            level = this.pageLevels.get(pageName);
        }

        // Get configured level
        int configuredLevel = AdPolicy.getInstance().getLevel(pageName);
        AdLog.log("level of " + pageName + " = " + configuredLevel);

        // Skip until the configured level is reached
        if (configuredLevel > 1 && level < configuredLevel) {
            this.pageLevels.put(pageName, level + 1);
            return true;
        }

        // Reset level counter
        this.pageLevels.put(pageName, 1);
        return false;
    }

    public boolean checkGap(String pageName) {
        // Get gap configuration
        this.gapMillis = AdPolicy.getInstance().getGapSeconds(AdType.TYPE_INTERSTITIAL) * 1000;
        AdLog.log("gap of " + pageName + " = " + this.gapMillis);

        // Check if we're still in the gap period
        long currentTime = System.currentTimeMillis();
        long timeSinceLastShow = currentTime - lastShowTime;

        // A non-positive elapsed time, such as a clock set back, counts as outside the gap. A
        // lastShowTime of 0 yields a huge elapsed time, which also counts as outside.
        if (timeSinceLastShow > 0L && timeSinceLastShow < this.gapMillis) {
            return true;
        }

        // Reset level counter if gap has passed
        this.pageLevels.put(pageName, 1);
        return false;
    }

    public void closeCurrent() {
        try {
            if (currentAd != null) {
                // Failures while closing are only logged.
                currentAd.closeAd(null);
            }
        } catch (Exception e) {
            AdLog.logError(e);
        }
    }

}

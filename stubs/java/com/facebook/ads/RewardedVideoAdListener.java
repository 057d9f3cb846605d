// Stand-in for the Audience Network SDK's RewardedVideoAdListener: adds the impression,
// completion and close callbacks of a rewarded video.
package com.facebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onLoggingImpression(Ad ad);

    void onVideoCompleted(Ad ad);

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}

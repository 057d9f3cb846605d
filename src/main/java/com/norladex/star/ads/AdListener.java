/*
 * The callback interface through which platforms and placements report the life of one
 * AdCandidate, from init and loading through show, click, close and finish. Every event carries
 * the candidate it concerns.
 */
package com.norladex.star.ads;

import app.ads.AdCandidate;

/**
 * Ad events reported by the platforms and placements.
 */
public interface AdListener {
    void onAdInit(AdCandidate ad, String id);

    void onAdStartLoad(AdCandidate ad);

    void onAdLoadSucceeded(AdCandidate ad);

    void onAdError(AdCandidate ad, String msg, Exception e);

    void onAdClicked(AdCandidate ad);

    void onAdShow(AdCandidate ad);

    void onAdClosed(AdCandidate ad);

    void onAdFinished(AdCandidate ad);

    void onAdSelected(AdCandidate ad);
}

package com.norladex.star.ads.listener;

/**
 * The host's answer to the exit dialog of ExitAdManager.show.
 */
public interface ExitListener {
    // The user chose to leave.
    void onExit();

    // The user stays (cancel button or back).
    void onCancel();
}

/*
 * Wraps TaskAdManager.checkRewards as a Runnable, so the check runs on whichever thread runs it.
 */
package app.ads;

/**
 * Posted by AdManager2.postToUiThread: pays the rewards of installed tasks.
 */
class UiRunnable implements Runnable {

    @Override
    public void run() {
        TaskAdManager.checkRewards();
    }
}

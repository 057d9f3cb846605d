/*
 * Runnable whose only effect is setting the shared InterstitialAdManager.homeShown flag back to
 * false.
 */
package app.ads;

/**
 * Clears homeShown some time after a "home" show, so a later home show arms the reset again.
 */
class HomeResetTask implements Runnable {
    HomeResetTask(InterstitialAdManager manager) {
    }

    @Override
    public void run() {
        InterstitialAdManager.homeShown = false;
    }
}

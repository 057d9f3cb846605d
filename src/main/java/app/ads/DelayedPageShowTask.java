/*
 * Adds nothing to PageShowTask; the manager and page pass straight through.
 */
package app.ads;

/**
 * The show of step 2 of showWithGapAndDelay, posted with the configured delay.
 */
class DelayedPageShowTask extends PageShowTask {
    DelayedPageShowTask(InterstitialAdManager manager, String page) {
        super(manager, page);
    }
}

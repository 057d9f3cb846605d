/*
 * Adds nothing to PageShowTask; passes the manager and page through.
 */
package app.ads;

/**
 * The show of showIfGift.
 */
class GiftPageShowTask extends PageShowTask {
    GiftPageShowTask(InterstitialAdManager manager, String page) {
        super(manager, page);
    }
}

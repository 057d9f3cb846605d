package app.ads;

/**
 * An interstitial click rule (hideclose, clickctrl, action).
 */
public class ClickItem extends AdConfigItem {
    public String hideClose;
    public String clickCtrl;
    public String action;
}

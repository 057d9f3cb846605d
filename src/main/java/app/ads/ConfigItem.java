/*
 * Holds one titled entry of the configuration item object.
 */
package app.ads;

/**
 * A named entry of the cfg "item" object (e.g. "more": the more page's title).
 */
public class ConfigItem {
    public String title;
}

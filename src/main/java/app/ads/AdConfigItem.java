/*
 * A rule record; AdPolicy.parseRules fills only condition, priority and switchValue, leaving the
 * other payload fields null.
 */
package app.ads;

/**
 * One strategy rule of the cfg: condition and priority pick the rule, the rest is its payload
 * ("k:v,k:v" strings as AdStrategyManager parses them).
 */
public class AdConfigItem {
    public String condition;
    public int priority;
    public String order;
    public String weight;
    public String ecpmLevel;
    public String video;
    public String before;
    public int switchValue;
}

/*
 * A mutable record of one ad choice; AdProvider sets page later, and the two-argument form leaves
 * adId, page and weight unset.
 */
package app.ads;

/**
 * One ad picked by the strategy: network name, ad type, network id, page and weight.
 */
public class AdCandidate {
    public String name;
    public String type;
    public String adId;
    public String page;
    public int weight;

    public AdCandidate() {
    }

    public AdCandidate(String name, String type) {
        this.name = name;
        this.type = type;
    }
}

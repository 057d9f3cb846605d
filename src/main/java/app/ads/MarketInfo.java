/*
 * Serializable holder of one store url; the fixed serialVersionUID keeps its serialized form
 * stable.
 */
package app.ads;

import java.io.Serializable;

/**
 * Store link of a self ad; CoinRewarder opens it before the market:// link.
 */
public class MarketInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public String url;
}

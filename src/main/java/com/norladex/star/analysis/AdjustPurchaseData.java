/*
 * Holds one purchase: order id, SKU, purchase token, developer payload, price and currency code.
 * The constructor sets every field once, and the class exposes them only through getters.
 */
package com.norladex.star.analysis;

/**
 * A store purchase handed to AdjustPurchaseManager.verifyPurchase. price is in micros
 * (4990000 is 4.99).
 */
public class AdjustPurchaseData {

    private String orderId;
    private String itemSku;
    private String itemToken;
    private String developerPayload;
    /**
     * In the test, 4990000 reaches the Adjust event as revenue 4.99, a division by one million.
     */
    private long price;
    /**
     * The currency code that is passed along with the price, such as "USD" in the test.
     */
    private String priceCurrencyCode;

    public AdjustPurchaseData(String orderId, String itemSku, String itemToken, String developerPayload,
                              long price, String priceCurrencyCode) {
        this.orderId = orderId;
        this.itemSku = itemSku;
        this.itemToken = itemToken;
        this.developerPayload = developerPayload;
        this.price = price;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getItemSku() {
        return itemSku;
    }

    public String getItemToken() {
        return itemToken;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public long getPrice() {
        return price;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}

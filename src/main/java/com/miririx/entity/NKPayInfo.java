/*
 * An immutable order that the game page passes to pay; the platform subclass reads it from
 * NKBaseSDK.payInfo inside sdkPay.
 */
package com.miririx.entity;

/**
 * An order from the game page.
 */
public class NKPayInfo {
    /**
     * Set once in the constructor; the constructor does not reject null values.
     */
    private final String orderID;
    /** In fen. */
    private final int amount;
    /** Callback info handed back to the game's server. */
    private final String extra;
    private final String sign;

    public NKPayInfo(String orderID, int amount, String extra, String sign) {
        this.orderID = orderID;
        this.amount = amount;
        this.extra = extra;
        this.sign = sign;
    }

    public String getOrderID() {
        return orderID;
    }

    public int getAmount() {
        return amount;
    }

    public String getExtra() {
        return extra;
    }

    public String getSign() {
        return sign;
    }
}

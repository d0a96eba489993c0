package com.android.tlkj.wuyou.data.model;

import java.io.Serializable;

/**
 * Payment option with a type, a month count and a whole-number amount.
 */
public class PayCoins implements Serializable {
    public String type;
    public int month;
    public int money;

    public PayCoins(String type, int month, int money) {
        this.type = type;
        this.month = month;
        this.money = money;
    }

    /**
     * Two options are equal when their types match ignoring case; for example "A" equals "a"
     * whatever their months and money. An argument that is not a PayCoins falls back to identity
     * comparison.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            final PayCoins another = (PayCoins) obj;
            return this.type.equalsIgnoreCase(another.type);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return super.equals(obj);
    }
}

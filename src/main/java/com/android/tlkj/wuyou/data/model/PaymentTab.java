package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One billable item with type, month, bill id and amount, and PaymentTabResult wraps a reply's
 * "result" array.
 */
public class PaymentTab implements Serializable {

    public class PaymentTabResult extends BaseModel {
        @SerializedName("result")
        public List<PaymentTab> list;
    }

    public String accounttype;
    public String month;
    public String billid;
    /**
     * money is a boxed Float, so it is null when the reply omits it.
     */
    public Float money;
    /**
     * aBoolean starts false.
     */
    public boolean aBoolean = false;
}

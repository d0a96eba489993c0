/*
 * Holds a payment order reply's fields as strings, named after the server's keys.
 */
package com.android.tlkj.wuyou.data.model;

public class WxPayModel {

    public String mch_id;
    public String prepay_id;
    public String Appid;
    public String Sign;
    public String Package;
    public String Noncestr;
    public String Timestamp;
}

/*
 * Public-field holder with one field per element of the unified-order XML reply. Every field stays
 * null until it is set.
 */
package com.android.tlkj.wuyou.data.model;

/**
 * 微信统一下单返回的订单信息（PayMethodActivity 解析 xml 后填入）
 */
public class WxOrderInfo {

    public String return_code;
    public String return_msg;
    public String appid;
    public String mch_id;
    public String device_info;
    public String nonce_str;
    public String sign;
    public String result_code;
    public String trade_type;
    public String prepay_id;
}

/*
 * Reply envelope that uses resultCode and resultMsg instead of code and message.
 */
package com.android.tlkj.wuyou.data.model;

public class BaseOutModel {

    public String resultCode;
    public String resultMsg;
}

/*
 * Common reply envelope with a message and a status code; isValid is true only when code is
 * exactly "1".
 */
package com.android.tlkj.wuyou.data.model;

public class BaseModel {

    public String message;
    public String code;

    public boolean isValid() {
        boolean isValid = false;
        if (code.equals("1")) {
            isValid = true;
        }
        return isValid;
    }
}

// Stand-in for the AMap (Gaode) location SDK (not served here): the outcome of a location request;
// error code 0 means a fix was obtained.
package com.amap.api.location;

public class AMapLocException {

    private final int mErrorCode;
    private final String mErrorMessage;

    AMapLocException(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}

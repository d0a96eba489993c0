// Stand-in for the AMap (Gaode) location SDK (not served here): a location result. This stand-in
// only ever makes results without a fix (see LocationManagerProxy): no coordinates, no province
// or city, and an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final AMapLocException mException;

    AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        mException = exception;
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    /** Null: there is no fix to name a place from. */
    public String getProvince() {
        return null;
    }

    /** Null: there is no fix to name a place from. */
    public String getCity() {
        return null;
    }
}

// Stand-in for the AMap (Gaode) location SDK (not served here): a location result. With a fix
// (error code 0) it holds the position and the place Android's Geocoder named for it (see
// LocationManagerProxy); without one, no coordinates, no province or city, and an error code.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;

public class AMapLocation extends Location {

    private final AMapLocException mException;
    private final Address mPlace;

    AMapLocation(String provider, AMapLocException exception, Address place) {
        super(provider);
        mException = exception;
        mPlace = place;
    }

    public AMapLocException getAMapException() {
        return mException;
    }

    /** The Geocoder's admin area for the fix; null without a fix or a named place. */
    public String getProvince() {
        return mPlace == null ? null : mPlace.getAdminArea();
    }

    /** The Geocoder's locality for the fix; null without a fix or a named place. */
    public String getCity() {
        return mPlace == null ? null : mPlace.getLocality();
    }
}

// Stand-in for the AMap (Gaode) location SDK (not served here): the listener told the outcome of
// a location request, on top of Android's own LocationListener callbacks.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}

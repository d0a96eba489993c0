// Stand-in for the AMap (Gaode) location SDK (not served here; a device service). It answers from
// Android's own location service: shortly after each request the listener is told on the main
// thread, with error code 0, the last known position of the network provider (or of GPS, unless
// the app turned GPS off), and the province and city android.location.Geocoder names for it. With
// no position it answers error code 33 when the device's location setting is off (the code the app
// reads as "location not enabled") and NO_FIX otherwise.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationManagerProxy {

    private static final int LOCATION_OFF = 33;
    private static final int NO_FIX = 1;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Request> mPending = new ArrayList<Request>();
    private boolean mGpsEnabled = true;

    private LocationManagerProxy(Context context) {
        mContext = context.getApplicationContext();
    }

    public static LocationManagerProxy getInstance(Activity activity) {
        return new LocationManagerProxy(activity);
    }

    /** Asks for location from the given provider; the listener hears once of a fix or of none. */
    public void requestLocationData(String provider, long minTime, float minDistance,
            AMapLocationListener listener) {
        Request request = new Request(provider, listener);
        mPending.add(request);
        mHandler.post(request);
    }

    public void setGpsEnable(boolean enabled) {
        mGpsEnabled = enabled;
    }

    /** Cancels the answers still due to this listener. */
    public void removeUpdates(AMapLocationListener listener) {
        for (Request request : new ArrayList<Request>(mPending)) {
            if (request.listener == listener) {
                mHandler.removeCallbacks(request);
                mPending.remove(request);
            }
        }
    }

    /** Cancels every answer still due. */
    public void destroy() {
        for (Request request : mPending) {
            mHandler.removeCallbacks(request);
        }
        mPending.clear();
    }

    /** A fix at the last known position of an enabled provider, with its place; else noFix(). */
    private AMapLocation answer(String provider) {
        Location last = lastKnown(LocationManager.NETWORK_PROVIDER);
        if (last == null && mGpsEnabled) {
            last = lastKnown(LocationManager.GPS_PROVIDER);
        }
        if (last == null) {
            return new AMapLocation(provider, noFix(), null);
        }
        AMapLocation fix = new AMapLocation(provider, new AMapLocException(0, "定位成功"), place(last));
        fix.setLatitude(last.getLatitude());
        fix.setLongitude(last.getLongitude());
        return fix;
    }

    private Location lastKnown(String name) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(name) ? manager.getLastKnownLocation(name) : null;
    }

    private AMapLocException noFix() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean on = manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || mGpsEnabled && manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        if (!on) {
            return new AMapLocException(LOCATION_OFF, "定位服务未开启");
        }
        return new AMapLocException(NO_FIX, "无法获取位置");
    }

    /** What Android's Geocoder names at the position; null when it names nothing. */
    private Address place(Location position) {
        try {
            List<Address> found = new Geocoder(mContext, Locale.CHINA).getFromLocation(position.getLatitude(), position.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e) {
            return null;
        }
    }

    private final class Request implements Runnable {
        final String provider;
        final AMapLocationListener listener;

        Request(String provider, AMapLocationListener listener) {
            this.provider = provider;
            this.listener = listener;
        }

        @Override
        public void run() {
            mPending.remove(this);
            listener.onLocationChanged(answer(provider));
        }
    }
}

// Stand-in for the AMap (Gaode) location SDK (not served here; a device service). There is no
// positioning service behind it, so a request never yields a fix: shortly after each request the
// listener is told so on the main thread, with error code 33 when the device's location setting is
// off (the code the app reads as "location not enabled") and NO_FIX otherwise. It never reports a
// position.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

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

    /** Asks for location from the given provider; the listener hears once that there is no fix. */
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

    private AMapLocException noFix() {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        boolean on = manager != null && (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || mGpsEnabled && manager.isProviderEnabled(LocationManager.GPS_PROVIDER));
        if (!on) {
            return new AMapLocException(LOCATION_OFF, "定位服务未开启");
        }
        return new AMapLocException(NO_FIX, "无法获取位置");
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
            listener.onLocationChanged(new AMapLocation(provider, noFix()));
        }
    }
}

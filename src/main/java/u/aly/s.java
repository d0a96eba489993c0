/*
 * Queues items and an optional header under the object's lock, then hands them to a visitor when
 * flushed. After the queued items, the flush sends a fixed run of info objects to the same
 * visitor. Three of them (app, device, network) are built once on first access and cached in
 * fields; the other four are fetched again on every call. Callers set the header with a(am) and
 * add items with a(q) before calling a(bn), which drains both.
 */
package u.aly;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.analytics.AnalyticsConfig;

import java.util.ArrayList;
import java.util.List;

public class s {
    /**
     * Filled by a(q), and emptied by a(bn) once each item has been handed to the visitor; every
     * access holds the instance lock.
     */
    private List<q> pending = new ArrayList<q>();
    /**
     * Consumed by the next flush that gets past the null check, whether or not it is actually
     * sent; b() counts it as one entry.
     */
    private am header = null;
    /**
     * Null until the first call to its accessor, then reused for the object's lifetime; the fill
     * methods write through this field, so it must be assigned before they run.
     */
    private ao appInfo = null;
    private ar deviceInfo = null;
    private bf networkInfo = null;
    private Context context = null;

    /**
     * Initialize the collector.
     *
     * @param context
     */
    public s(Context context) {
        this.context = context;
    }

    public Context a() {
        return context;
    }

    /**
     * Returns true for every argument.
     */
    protected boolean a(int no) {
        return true;
    }

    /**
     * Get the queue size, counting the header if one is set.
     */
    public synchronized int b() {
        // Example: three queued items plus a set header gives 4.
        int size = pending.size();
        if (header != null)
            size += 1;

        return size;
    }

    /**
     * Add one payload.
     *
     * @param payload
     */
    public synchronized void a(q payload) {
        pending.add(payload);
    }

    /**
     * Flush all pending objects.
     *
     * @param visitor
     */
    public void a(bn visitor) {
        // A null result ends the flush at once, leaving the queue and the header in place for a
        // later call.
        String appKey = z.g(context);
        if (appKey == null) {
            return;
        }
        // Draining and clearing under one lock keeps a concurrent a(q) from adding an item between
        // the loop and clear(), where it would be dropped unsent.
        synchronized (this) {
            if (header != null) {
                // send the header only if nothing else is pending.
                if (pending.isEmpty())
                    visitor.a(header);

                // Cleared even when not sent: with a header and two queued items, only the two
                // items reach the visitor.
                header = null;
            }

            // send pending objects
            for (q p : pending) {
                p.a(visitor, appKey);
            }

            pending.clear();
        }

        // send collected system information
        visitor.a(c());
        visitor.a(d());
        visitor.a(e());
        visitor.a(h());
        visitor.a(f());
        visitor.a(g());
        visitor.a(i());
    }

    /**
     * Set the header.
     *
     * @param header
     */
    public synchronized void a(am header) {
        this.header = header;
    }

    public synchronized ao c() {
        if (appInfo == null) {
            appInfo = new ao();
            // An exception inside the fill stops it part way, yet the partly filled object stays
            // cached.
            fillAppInfo(context);
        }

        return appInfo;
    }

    public synchronized ar d() {
        if (deviceInfo == null) {
            deviceInfo = new ar();
            fillDeviceInfo(context);
        }

        return deviceInfo;
    }

    public synchronized bf e() {
        if (networkInfo == null) {
            networkInfo = new bf();
            fillNetworkInfo(context);
        }

        return networkInfo;
    }

    /**
     * Failures are printed and yield null.
     */
    public ba f() {
        try {
            return f.a(context).a();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public az g() {
        try {
            return d.a(context).b();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike f and g, falls back to an empty ap, so the visitor never gets null from here.
     */
    public ap h() {
        try {
            return aa.a(context);
        } catch (Exception e) {
            e.printStackTrace();
            return new ap();
        }
    }

    public an i() {
        String[] account = com.umeng.analytics.e.a(context);
        // Both parts of the account pair must be non-empty, otherwise null is returned.
        if (account == null || TextUtils.isEmpty(account[0]) || TextUtils.isEmpty(account[1])) {
            return null;
        } else {
            return new an(account[0], account[1]);
        }
    }

    private void fillAppInfo(Context context) {
        try {
            appInfo.a(AnalyticsConfig.getAppkey(context));
            appInfo.e(AnalyticsConfig.getChannel(context));
            // The wrapper pair is recorded only when both values are present.
            if (AnalyticsConfig.mWrapperType != null && AnalyticsConfig.mWrapperVersion != null) {
                appInfo.f(AnalyticsConfig.mWrapperType);
                appInfo.g(AnalyticsConfig.mWrapperVersion);
            }
            appInfo.c(bq.u(context));

            appInfo.a(bk.ANDROID);
            appInfo.d("5.4.2");
            appInfo.b(bq.d(context));
            // A non-numeric string from bq.c throws NumberFormatException, caught below, so the
            // two setters after it are skipped.
            appInfo.a(Integer.parseInt(bq.c(context)));
            appInfo.c(AnalyticsConfig.mVerticalType);
            appInfo.d(AnalyticsConfig.getSDKVersion());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillDeviceInfo(Context context) {
        try {
            deviceInfo.f(bq.a());
            deviceInfo.a(bq.f(context));
            deviceInfo.b(bq.g(context));
            deviceInfo.c(bq.p(context));

            deviceInfo.e(Build.MODEL);
            deviceInfo.g("Android");
            deviceInfo.h(Build.VERSION.RELEASE);
            int[] resolution = bq.r(context);
            if (resolution != null) {
                // The two array entries go to bi in swapped order, index 1 first.
                deviceInfo.a(new bi(resolution[1], resolution[0]));
            }
            if (AnalyticsConfig.GPU_RENDERER != null) {
                String gpuVender = AnalyticsConfig.GPU_VENDER;
            }
            deviceInfo.i(Build.BOARD);
            deviceInfo.j(Build.BRAND);
            deviceInfo.a(Build.TIME);
            deviceInfo.k(Build.MANUFACTURER);
            deviceInfo.l(Build.ID);
            deviceInfo.m(Build.DEVICE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillNetworkInfo(Context context) {
        try {
            String[] networkInfos = bq.j(context);
            // Any value other than these two strings, including null, maps to the unknown type.
            if ("Wi-Fi".equals(networkInfos[0]))
                networkInfo.a(al.ACCESS_TYPE_WIFI);
            else if ("2G/3G".equals(networkInfos[0]))
                networkInfo.a(al.ACCESS_TYPE_2G_3G);
            else
                networkInfo.a(al.ACCESS_TYPE_UNKNOWN);
            // Only the empty string is skipped; a null element is still passed on.
            if (!"".equals(networkInfos[1])) {
                networkInfo.e(networkInfos[1]);
            }

            networkInfo.c(bq.s(context));
            String[] apnInfo = bq.n(context);
            // A result with fewer than two entries throws, is caught below, and leaves the final
            // setter unset.
            networkInfo.b(apnInfo[0]);
            networkInfo.a(apnInfo[1]);
            networkInfo.a(bq.m(context));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

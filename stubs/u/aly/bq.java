// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// reads facts about the app, the device and its network from Android. A fact that cannot be read
// is null (or an empty string where noted).
package u.aly;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

public final class bq {

    private bq() {
    }

    /** The CPU's main instruction set. */
    public static String a() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return Build.SUPPORTED_ABIS[0];
        }
        return Build.CPU_ABI;
    }

    /** The app's version code, as text. */
    public static String c(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : String.valueOf(info.versionCode);
    }

    /** The app's version name. */
    public static String d(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    /** The device's Android ID. */
    public static String f(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The language of the device's locale. */
    public static String g(Context context) {
        return locale(context).getLanguage();
    }

    /** {"Wi-Fi", "2G/3G" or "Unknown", the network's subtype name or ""}. */
    public static String[] j(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return new String[] {"Unknown", ""};
        }
        String subtype = info.getSubtypeName() == null ? "" : info.getSubtypeName();
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return new String[] {"Wi-Fi", subtype};
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return new String[] {"2G/3G", subtype};
        }
        return new String[] {"Unknown", subtype};
    }

    /** Whether the device is roaming. */
    public static boolean m(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isRoaming();
    }

    /** {the mobile operator's name, its MCC+MNC code}. */
    public static String[] n(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return new String[] {null, null};
        }
        return new String[] {telephony.getNetworkOperatorName(), telephony.getNetworkOperator()};
    }

    /** The country of the device's locale. */
    public static String p(Context context) {
        return locale(context).getCountry();
    }

    /** {width, height} of the screen in pixels. */
    public static int[] r(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[] {metrics.widthPixels, metrics.heightPixels};
    }

    /** The device's IPv4 address on its network, or null. */
    public static String s(Context context) {
        Enumeration<NetworkInterface> nics;
        try {
            nics = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            return null;
        }
        if (nics == null) {
            return null;
        }
        for (NetworkInterface nic : Collections.list(nics)) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
        }
        return null;
    }

    /** The app's name as the launcher shows it. */
    public static String u(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity == null ? null : connectivity.getActiveNetworkInfo();
    }

    private static Locale locale(Context context) {
        return context.getResources().getConfiguration().locale;
    }
}

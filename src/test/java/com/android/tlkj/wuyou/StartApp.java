package com.android.tlkj.wuyou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The start command (README): launches the app as Android would, in Robolectric, against the
 * stand-in backend, follows the screens it opens, prints each screen's visible text and saves a
 * PNG of it under target/screens/. Not part of the test run.
 * -Dstart.activity=<class> opens that screen first; -Dstart.extra.<name>=<value> adds extras;
 * -Dstart.pref.<name>=<value> stores value under name in the preferences file of that name;
 * -Dstart.user=<phone> (password -Dstart.pwd, default 123456) signs in first;
 * -Dstart.location=<lat>,<lon>[,<province>,<city>] gives the device that position (network
 * provider) and its geocoder that place; -Dstart.tap=<text>,<text>... taps, one step each, the
 * view showing that text (at its start) on the screen or its dialog when no new screen opened, and
 * a step <shown>=<typed> types into the field showing that text or hint. New toasts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = StartApp.Place.class)
public class StartApp {
    private static Toast lastToast;

    /** The device's geocoder: names the province and city of -Dstart.location for a position. */
    @Implements(Geocoder.class)
    public static class Place {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            String[] given = System.getProperty("start.location", "").split(",");
            if (given.length < 4) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAdminArea(given[2]);
            address.setLocality(given[3]);
            return Collections.singletonList(address);
        }
    }

    @Test
    public void start() throws Exception {
        TestSupport.useBackend();
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            TestSupport.login(user, System.getProperty("start.pwd", "123456"));
        }
        android.app.Application app = RuntimeEnvironment.getApplication();
        bindServices(app);
        String[] position = System.getProperty("start.location", "").split(",");
        if (position.length >= 2) {
            Location fix = new Location(LocationManager.NETWORK_PROVIDER);
            fix.setLatitude(Double.parseDouble(position[0]));
            fix.setLongitude(Double.parseDouble(position[1]));
            fix.setTime(System.currentTimeMillis());
            ShadowLocationManager device = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
            device.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
            device.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        }
        String first = System.getProperty("start.activity", "");
        Intent intent;
        if (first.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent().setClassName(app, first);
        }
        for (Map.Entry<Object, Object> property : System.getProperties().entrySet()) {
            String key = property.getKey().toString();
            if (key.startsWith("start.pref.")) {
                String name = key.substring("start.pref.".length());
                app.getSharedPreferences(name, 0).edit().putString(name, property.getValue().toString()).commit();
            }
            if (key.startsWith("start.extra.")) {
                intent.putExtra(key.substring("start.extra.".length()), property.getValue().toString());
            }
        }
        List<String> taps = new ArrayList<>(Arrays.asList(System.getProperty("start.tap", "").split(",")));
        taps.remove("");
        Activity activity = null;
        for (int screen = 1, last = 6 + taps.size(); screen <= last; screen++) {
            boolean tapped = false;
            if (intent != null && intent.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(type, intent).setup().get();
            } else if (activity == null || taps.isEmpty() || !(tapped = tap(activity, taps.remove(0)))) {
                break;
            }
            TestSupport.settle(Long.getLong("start.wait", 3000));
            intent = shadowOf(app).getNextStartedActivity();
            if (tapped && intent != null && intent.getComponent() != null) {
                screen--; // the tap opened a screen: that one is shown next
            } else {
                show(screen, activity);
            }
        }
    }

    /** Binding one of the app's services hands over that service's binder, as Android does. */
    private static void bindServices(android.app.Application app) throws Exception {
        ServiceInfo[] services = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo info : services == null ? new ServiceInfo[0] : services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            Service service = Robolectric.buildService(type).create().get();
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type), service.onBind(new Intent(app, type)));
        }
    }

    private static void show(int screen, Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("==== screen " + screen + ": " + activity.getClass().getName());
        printText(activity.getWindow().getDecorView());
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + screen + "-" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("     (picture: " + out.getPath() + ")");
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("  -- toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  -- dialog:");
            printText(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Taps the view showing text, in the showing dialog or else on the screen: a list row as its list does.
     * A step "shown=typed" types into the field showing "shown" (its text, or its hint when empty).
     */
    private static boolean tap(Activity activity, String step) {
        boolean typing = step.contains("=");
        String text = step.split("=", 2)[0];
        Dialog dialog = ShadowDialog.getLatestDialog();
        View v = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), text) : null;
        v = v != null ? v : find(activity.getWindow().getDecorView(), text);
        System.out.println("==== " + (typing ? "type " : "tap ") + step + (v == null ? ": not shown" : ""));
        if (v instanceof EditText && typing) {
            ((EditText) v).setText(step.substring(text.length() + 1));
            return true;
        }
        for (; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() || v.hasOnClickListeners()) {
                return v.performClick();
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                return list.performItemClick(v, position, list.getItemIdAtPosition(position));
            }
        }
        return false;
    }

    private static View find(View view, String text) {
        if (view.isShown() && view instanceof TextView && shown((TextView) view).startsWith(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        String shown = view instanceof TextView ? shown((TextView) view) : "";
        if (!shown.isEmpty()) {
            System.out.println("  " + (view instanceof EditText ? "[" + shown + "]" : shown));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printText(group.getChildAt(i));
            }
        }
    }

    /** The text a view shows: an empty field shows its hint. */
    private static String shown(TextView view) {
        CharSequence shown = view.getText().length() == 0 && view instanceof EditText ? view.getHint() : view.getText();
        return shown == null ? "" : shown.toString();
    }
}

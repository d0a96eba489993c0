package com.android.tlkj.wuyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

import backend.Backend;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared by the tests and the start command: the stand-in backend behind the device's HTTP
 * proxy setting, waiting on the main looper, a logged-in user, and a picture for the image picker.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the stand-in backend in this JVM (once) with its seed state, and points the proxy
     * setting at it; -Dbackend=host:port uses a backend that is already running instead.
     */
    public static void useBackend() {
        String given = System.getProperty("backend");
        if (given != null && !given.isEmpty()) {
            System.setProperty("http.proxyHost", given.substring(0, given.lastIndexOf(':')));
            System.setProperty("http.proxyPort", given.substring(given.lastIndexOf(':') + 1));
            return;
        }
        int port = Backend.start(0);
        Backend.reset();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /**
     * A server on this machine that answers every request with the page, under the status that
     * status[0] holds at the time (a portal or gateway where the app's servers should answer);
     * a test points the proxy setting at its port.
     */
    public static HttpServer pageServer(int[] status, String page) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = page.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /**
     * Runs the main looper, in real time, until the condition holds (at most 15 s).
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Lets the main looper run for the given real time (screens that wait on the network).
     */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    /**
     * Logs in at the backend as the app does and stores the user (in its current project) as the app's
     * signed-in user.
     */
    public static User login(String uid, String pwd) throws Exception {
        final String[] body = new String[1];
        RequestParams params = new RequestParams();
        params.put("name", uid);
        params.put("pwd", pwd);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                body[0] = responseString;
            }
        });
        waitFor(() -> body[0] != null);
        User.UserResult result = GsonUtils.fromJson(body[0], User.UserResult.class);
        assertTrue(body[0], result != null && result.isValid());
        User user = result.list.get(0);
        user.localPwd = pwd;
        User.deleteUser();
        user.save();
        return user;
    }

    /** A picture on the device. */
    public static String picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsolutePath();
    }

    /** Answers the image picker the screen has just opened with the pictures, 原图 left unticked. */
    public static void pick(Activity screen, String... paths) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        if (request.filterEquals(shadowOf(screen).peekNextStartedActivity())) {
            shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(MultiImageSelectorActivity.class.getName(), request.getComponent().getClassName());
        Intent result = new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(paths)))
                .putExtra("YUANTU", false);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, result);
    }
}

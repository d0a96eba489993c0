/*
 * Static helpers used across the app: hint views and alerts, cache-dir file paths, bitmap and
 * Base64 reading, friendly time text, random colours and nonces, and the device's IPv4 address. It
 * also holds the WeChat Pay pieces: wxSign signs a parameter map and callMapToXML turns a map into
 * XML. One Random is shared by the random helpers.
 */
package com.android.tlkj.wuyou.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

/**
 * Small shared helpers: views, files, times and the WeChat Pay request signing.
 */
public class Utils {

    /**
     * One generator shared by getRandColor and getRandomStr.
     */
    private static final Random RANDOM = new Random();

    public static boolean isHasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A centred grey hint, e.g. for an empty list.
     */
    public static TextView hintView(Activity activity, String hint) {
        TextView textView = new TextView(activity);
        textView.setText(hint);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(20, 60, 20, 60);
        // Opaque grey text; the padding is in pixels.
        textView.setTextColor(0xFF999999);
        return textView;
    }

    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).show();
    }

    /**
     * Where a voice recording is written; one file, reused by every recording.
     */
    public static String getAudioFileName(Activity activity) {
        // Falls back to the internal cache dir when external storage gives none.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return new File(dir, "record.wav").getAbsolutePath();
    }

    public static Bitmap getBitmapFromUri(Uri uri, Context context) throws Exception {
        InputStream input = context.getContentResolver().openInputStream(uri);
        try {
            // decodeStream returns null for data that is not a picture; the stream is closed
            // either way.
            return BitmapFactory.decodeStream(input);
        } finally {
            input.close();
        }
    }

    public static String fileToBase64(File file) throws Exception {
        // The whole file is read into one array sized by its length.
        byte[] buffer = new byte[(int) file.length()];
        FileInputStream input = new FileInputStream(file);
        try {
            int read = 0;
            // read may return fewer bytes than asked, so it loops until the buffer is full or the
            // stream ends.
            while (read < buffer.length) {
                int n = input.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            input.close();
        }
        // Base64.DEFAULT breaks the output into lines.
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }

    /**
     * time in the given pattern, shown as 刚刚 / n分钟前 / n小时前 / 昨天 HH:mm / MM-dd HH:mm /
     * yyyy-MM-dd; an unparsable time is shown as it is.
     */
    public static String formatDisplayTime(String time, String pattern) {
        Date date;
        try {
            date = new SimpleDateFormat(pattern, Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            // A null time makes parse throw NullPointerException, which is caught, so null comes
            // back.
            return time;
        }
        // Whole minutes elapsed; negative for a time in the future.
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // The cases are tried in order. For example, at 10:30 a time of 08:00 today is 150 minutes
        // old, which passes the first two cases and is on or after midnight, so it shows as
        // "2小时前".
        if (minutes >= 0 && minutes < 1) {
            return "刚刚";
        } else if (minutes >= 0 && minutes < 60) {
            return minutes + "分钟前";
        } else if (!date.before(today.getTime()) && minutes >= 0) {
            return minutes / 60 + "小时前";
        } else if (today.getTimeInMillis() - date.getTime() <= DateFormat.DAY_MILLIS && minutes >= 0) {
            return new SimpleDateFormat("昨天 HH:mm", Locale.CHINA).format(date);
        } else if (then.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String getSecondTimestamp(Date date) {
        // Integer division drops the milliseconds.
        return String.valueOf(date.getTime() / 1000);
    }

    /**
     * A random colour as #RRGGBB, dark enough for white text.
     */
    public static String getRandColor() {
        // Each channel is 0 to 159 (00 to 9F), which keeps the colour dark.
        return String.format("#%02X%02X%02X", RANDOM.nextInt(160), RANDOM.nextInt(160), RANDOM.nextInt(160));
    }

    /**
     * 32 random letters and digits (a nonce).
     */
    public static String getRandomStr() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 32; i++) {
            // Picks from 62 characters, 32 times.
            builder.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return builder.toString();
    }

    public static String getLocalIpAddress(Activity activity) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "127.0.0.1";
    }

    /**
     * WeChat Pay signature: the non-empty parameters but "sign", sorted by name, joined as
     * k=v&..., then "&key=" + key, MD5 in upper case.
     */
    public static String wxSign(Map<String, String> params, String key) {
        StringBuilder builder = new StringBuilder();
        // TreeMap orders the keys by String order, as the signature needs; for example {body=x,
        // appid=a} with key K gives "appid=a&body=x&key=K".
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            // Null or empty values, and the sign itself, stay out of the signed string.
            if (entry.getValue() != null && entry.getValue().length() > 0 && !"sign".equals(entry.getKey())) {
                builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        builder.append("key=").append(key);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Two upper-case hex digits per digest byte, 32 in all.
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (Exception e) {
            // Returns null when MD5 or UTF-8 is unavailable.
            return null;
        }
    }

    public static String callMapToXML(Map<String, String> map) {
        StringBuilder builder = new StringBuilder("<xml>");
        // One element per entry, in the map's own iteration order; values are appended as they
        // are, and a null is written as "null".
        for (Map.Entry<String, String> entry : map.entrySet()) {
            builder.append('<').append(entry.getKey()).append('>').append(entry.getValue())
                    .append("</").append(entry.getKey()).append('>');
        }
        return builder.append("</xml>").toString();
    }
}

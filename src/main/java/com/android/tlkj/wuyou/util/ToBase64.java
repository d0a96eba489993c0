package com.android.tlkj.wuyou.util;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encodings of the member card number shown as a QR code.
 */
public class ToBase64 {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String toBase64(String str) {
        return Base64.encodeToString(str.getBytes(UTF8), Base64.NO_WRAP);
    }

    /**
     * Two lower-case hex digits per UTF-8 byte of str.
     */
    public static String toHex(String str) {
        StringBuilder sb = new StringBuilder();
        for (byte b : str.getBytes(UTF8)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}

/*
 * Wraps two private SharedPreferences files. The "preferences" file holds a save-password flag and
 * an unread count. The "xmid" file is read for a project id when no User row is stored. The editor
 * and reader handles are cached in static fields on first use, so later calls reuse them. Setters
 * commit synchronously, and getters return false or 0 when a key is absent.
 */
package com.android.tlkj.wuyou.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.android.tlkj.wuyou.data.model.User;

public class PreferenceManager {

    private static SharedPreferences.Editor sEditor;
    private static SharedPreferences sSharedPreferences;

    /**
     * The context is used only on the first call; after that the cached editor is returned
     * whatever context is passed.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        if (sEditor == null)
            sEditor = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        return sEditor;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sSharedPreferences == null)
            sSharedPreferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        return sSharedPreferences;
    }

    /**
     * Uses the stored User's xmid when a row exists, querying the table twice. Otherwise it reads
     * the "xmid" file; if that value is missing or empty, it clears the User table and returns
     * null.
     */
    public static String getXMID(Context context) {
        if (User.getUserFromDb() != null) {
            return User.getUserFromDb().xmid;
        } else {
            final SharedPreferences preferences = context.getSharedPreferences("xmid", Context.MODE_PRIVATE);
            final String xmid = preferences.getString("xmid", "");
            if (TextUtils.isEmpty(xmid)) {
                User.deleteUser();
                return null;
            }
            return xmid;
        }
    }

    public static void setSavePwd(Context context, boolean isSave) {
        getEditor(context).putBoolean("save_pwd", isSave).commit();
    }

    public static boolean isSavePwd(Context context) {
        return getSharedPreferences(context).getBoolean("save_pwd", false);
    }

    public static void setUnReadCount(Context context, int count) {
        getEditor(context).putInt("unread_count", count).commit();
    }

    public static int getUnReadCount(Context context) {
        return getSharedPreferences(context).getInt("unread_count", 0);
    }
}

// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here): the signed-in
// account that analytics reports carry, as a pair {provider, user id}, kept in the SDK's
// preferences file. Null when no account is stored (always, unless something stores one).
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;

public final class e {

    private static final String PREFS = "umeng_analytics";

    private e() {
    }

    public static String[] a(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String provider = prefs.getString("account_provider", null);
        String uid = prefs.getString("account_uid", null);
        if (provider == null && uid == null) {
            return null;
        }
        return new String[] {provider, uid};
    }
}

/*
 * Application subclass that, after the parent setup, runs a query on the User table through
 * ActiveAndroid and, if a system HTTP proxy is set, sends Ion's default client through it.
 */
package com.android.tlkj.wuyou;

import android.text.TextUtils;

import com.activeandroid.query.Select;
import com.android.tlkj.wuyou.data.model.User;
import com.example.jack.jxshequ.MyApplication;
import com.koushikdutta.ion.Ion;

public class ProManagerApp extends MyApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        new Select()
                .from(User.class)
                .execute();

        // The device's HTTP proxy, when one is set, carries Ion's requests too.
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            // The port is 80 when http.proxyPort is unset, and a non-numeric value makes parseInt
            // throw during startup.
            Ion.getDefault(this).configure().proxy(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80")));
        }
    }

}

package com.android.tlkj.wuyou;

import com.activeandroid.app.Application;
import com.activeandroid.query.Select;
import com.android.tlkj.wuyou.data.model.User;

public class ProManagerApp extends Application{

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs after super.onCreate(), which initializes ActiveAndroid; the result is discarded.
        new Select()
                .from(User.class)
                .execute();
    }

}

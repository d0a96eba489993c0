// Stand-in for the ActiveAndroid ORM (not served here): the Application that opens the database.
package com.activeandroid.app;

import com.activeandroid.Database;

public class Application extends android.app.Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Database.open(this);
    }
}

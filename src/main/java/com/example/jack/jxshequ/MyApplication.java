/*
 * Sets up the app-wide state: it initialises xUtils, creates a Handler for posting work to the
 * main thread, and stores a singleton reference. Static members hold a list of activities that
 * ShuAct trims, and a string-keyed map holds Handlers that screens register and look up.
 */
package com.example.jack.jxshequ;

import android.app.Activity;
import com.activeandroid.app.Application;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xutils.x;

public class MyApplication extends Application {
    public static MyApplication myApplication;
    public static ArrayList<Activity> pool = new ArrayList<Activity>();
    private static final String NAME = "MyApplication";
    private String name;
    public static String lat, log;

    private Map<String, Handler> handlerPool = new HashMap<String, Handler>();
    private static Handler mHandler;

    // 关闭并移除栈中前两个以外的activity
    public static void ShuAct() {
        // Finishes from the top of the list down to index 2, then removes those same entries from
        // the end, so indexes stay valid. With size 5, entries 4, 3 and 2 are finished and
        // removed, leaving 0 and 1. A list with two or fewer entries is left as it is.
        for (int i = pool.size() - 1; i > 1; i--) {
            pool.get(i).finish();
        }
        for (int i = pool.size() - 1; i > 1; i--) {
            pool.remove(i);
        }
    }

    public static void runOnUIThread(Runnable r) {
        // Uses mHandler, which exists only after onCreate has run.
        getMainHandler().post(r);
    }

    public void onCreate() {
        super.onCreate();
        // xutil初始化
        x.Ext.init(this);
        //是否输出debug日志
        x.Ext.setDebug(true);
        setName(NAME);
        myApplication = this;
        // Application.onCreate runs on the main thread, so this no-argument Handler is bound to
        // the main looper.
        mHandler = new Handler();

    }

    // 返回全局application
    public static MyApplication getInstance() {
        return myApplication;
    }

    public void setListHandler0(String type, Handler handler) {
        // Both setters write to the same map. The matching getter finds a handler only if it was
        // stored under "businessActivityFragment" or "businessSceneFragment".
        handlerPool.put(type, handler);
    }

    public Handler getapplyListHandler0() {
        return handlerPool.get("businessActivityFragment");
    }

    public void setListHandler1(String type, Handler handler) {
        handlerPool.put(type, handler);
    }

    public Handler getapplyListHandler1() {
        return handlerPool.get("businessSceneFragment");
    }


    public static Handler getMainHandler() {
        return mHandler;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

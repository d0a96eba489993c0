/*
 * Shared base for the app's screens. onCreate locks portrait orientation, builds the image loader
 * and two progress dialogs, adds the activity to MyApplication.pool, restores the saved user from
 * JSON, and sets a transparent status bar with dark text. Subclasses then use the toast, dialog
 * and Gson helpers, and startRequestTask. That method checks connectivity, shows a blocking
 * ProgressDialog and posts form parameters through Ion with the caller's callback. It does not
 * dismiss the dialog after the request, so the callback must do that.
 */
package com.example.jack.jxshequ;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import bean.ResultArrayBean;
import bean.ResultBean;
import bean.UserBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import crossoverone.statuslib.StatusUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import utils.NormalImageLoader;
import utils.Util;

import widget.BBProgressDialog;
import widget.ProgressLoadDialog;

public class BaseActivity extends FragmentActivity {
    private static final String TAG = "BaseActivity";
    public Context context;
    public ProgressDialog progressDialog;
    public UserBean userBean;
    public static final int PAGE_SIZE = 10;
    public BBProgressDialog bbProgressDialog;
    public ProgressLoadDialog progressLoadDialog;


    /**
     * Each message handled here schedules another what=1 message 200 ms later. Once the first
     * message arrives, the dialog's handlerText runs about five times a second until pending
     * messages are removed from this handler.
     */
    private Handler bbProgressHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            bbProgressDialog.handlerText();
            sendEmptyMessageDelayed(1, 200);
        }

    };
    /**
     * Same 200 ms self-rescheduling loop as bbProgressHandler, but it drives progressLoadDialog.
     */
    private Handler progressLoadHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progressLoadDialog.handlerText();
            sendEmptyMessageDelayed(1, 200);
        }

    };
    public NormalImageLoader bitmapUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        context = this;
        bitmapUtils = new NormalImageLoader(R.mipmap.ic_launcher, this);

        // Each dialog gets its own handler, and the handler loops above dereference these fields,
        // so they must be set before any message is sent.
        this.bbProgressDialog = new BBProgressDialog(this, this.bbProgressHandler);
        this.progressLoadDialog = new ProgressLoadDialog(this, this.progressLoadHandler, this);
        // Every subclass of this activity adds itself to the shared MyApplication.pool on
        // creation.
        MyApplication.pool.add(this);
        // The user is stored as a JSON string. If Util.getUser returns null, Gson returns null and
        // userBean stays null, so subclasses must not assume it is set.
        userBean = new Gson().fromJson(Util.getUser(BaseActivity.this), new TypeToken<UserBean>() {
        }.getType());
        StatusUtil.setSystemStatus(this, true, true);//状态栏字体颜色变黑
        StatusUtil.setUseStatusBarColor(this, 0x0);//状态栏背景透明



    }

    public void showD(String loading) {
        bbProgressDialog.showProgress(loading);
    }

    public void dismissD() {
        bbProgressDialog.dismissProgress();
    }

    public void showP(String loading, String title) {
        progressLoadDialog.setShowMessage(loading, title);
        progressLoadDialog.showProgress();
    }

    public void dismissP() {
        progressLoadDialog.dismissProgress();
    }

    /**
     * 返回click
     *
     * @param v
     */
    public void onBackClick(View v) {
        finish();
    }

    public void showLongToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
    }

    public void showShortToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }


    /**
     * json解析工具
     */
    public ResultBean JsonUtils(String resultString) {

        // A new Gson is built per call. Malformed input makes fromJson throw JsonSyntaxException,
        // and a null string yields null.
        Gson gson = new Gson();

        return gson.fromJson(resultString, ResultBean.class);

    }

    public ResultArrayBean JsonArrayUtil(String resultString) {

        // Same parsing behaviour as JsonUtils, targeting ResultArrayBean.
        Gson gson = new Gson();

        return gson.fromJson(resultString, ResultArrayBean.class);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Delivers a result to a fragment, then recursively to every non-null child fragment. The
     * support FragmentActivity keeps the fragment's index in the upper 16 bits of requestCode, so
     * masking with 0xffff restores the code the fragment used; for example, 0x00010005 becomes 5.
     */
    private void handleResult(Fragment frag, int requestCode, int resultCode,
                              Intent data) {
        frag.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> frags = frag.getChildFragmentManager().getFragments();
        // getFragments can return null when no child fragment was ever added, hence the check
        // before iterating.
        if (frags != null) {
            for (Fragment f : frags) {
                if (f != null)
                    handleResult(f, requestCode, resultCode, data);
            }
        }
    }




    public void startRequestTask(String url, Map<String, String> map, FutureCallback<String> callback) {


        // With no connection the method returns after a toast. No dialog is shown and the callback
        // is never invoked, so callers get no completion signal.
        if (!Util.isNetworkConnected(context)) {
            Toast.makeText(context, "请检查网络链接...", Toast.LENGTH_SHORT).show();
            return;
        }
        // The field always refers to the dialog from the latest call, and callbacks dismiss that
        // one, so an earlier dialog still showing is dismissed before the field moves on.
        if (progressDialog != null) progressDialog.dismiss();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("数据请求中...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Ion's setBodyParameters takes a multimap, so each single value is wrapped in a
        // one-element list. A null map sends an empty parameter map.
        Map<String, List<String>> bodyParameters = new HashMap<>();

        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                List<String> list = new ArrayList<>();
                list.add(entry.getValue());
                bodyParameters.put(entry.getKey(), list);
            }
        }


        // The timeout is 30000 ms (30 s), and the body is decoded as UTF-8. The callback receives
        // either an exception or the response string.
        Ion.with(context)
                .load(url)
                .setTimeout(30000)
                .setBodyParameters(bodyParameters)
                .asString(Charset.forName("utf-8"))
                .setCallback(callback);

    }






}

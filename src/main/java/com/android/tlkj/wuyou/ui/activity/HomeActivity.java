/*
 * Hosts the app's main screen. Users with no stored account or project id are sent to
 * LoginActivity; everyone else gets notice polling, a bound NoticeService and the bottom tab bar,
 * starting on tab 0. Tabs 0, 1 and 4 swap fragments through createFragment and addFragment, while
 * tabs 2 and 3 open separate activities. mCurrentIndex and the toolbar title track the visible
 * fragment, and onBackPressed steps back to tab 0 before a double-press exit. When the completion
 * page returns (request code WANSHAN), the stored user is refreshed by logging in again and
 * restarting this activity, and storage permission gates the update check.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import bean.UserBean;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.TUPIAN;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.polling.NoticeService;
import com.android.tlkj.wuyou.polling.NoticeUtils;
import com.android.tlkj.wuyou.ui.fragment.AtHomeFragment;
import com.android.tlkj.wuyou.ui.fragment.GDMapWebViewFragment;
import com.android.tlkj.wuyou.ui.fragment.LSServiceFragment;
import com.android.tlkj.wuyou.ui.fragment.SettingFragment;
import com.android.tlkj.wuyou.ui.isnew.Social2Activity;
import com.android.tlkj.wuyou.ui.view.HomeBarView;
import com.android.tlkj.wuyou.update.HandyUpdate;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.SPUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.example.jack.jxshequ.Home_Page;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * With PermissionsDispatcher, onCreate calls goUpdate through HomeActivityPermissionsDispatcher,
 * which requests the storage permissions first and then routes the outcome to goUpdate, denied2,
 * notAsk2 or showWhy2.
 */
@RuntimePermissions
public class HomeActivity extends CommonFragmentActivity {

    static final String TAG = "HomeActivity";
    /**
     * Used twice: as the request code when Check1 opens the completion page, and, when also
     * returned as the result code, as the signal in onActivityResult to send the user back to
     * LoginActivity.
     */
    public static final int WANSHAN = 2018;

    /**
     * Index of the fragment last passed to addFragment. The tab listener and onBackPressed only
     * ever set it to 0, 1 or 4, because tab 2 returns early and tab 3 leaves index at 0.
     */
    private int mCurrentIndex;


    public HomeBarView mHomeBarView;
    TextView titleTextView;
    ImageView rightImg;

    /**
     * Snapshot of the stored user taken at the end of onCreate; putMallPrefs writes it as JSON
     * into the "user" preferences.
     */
    private UserBean userBean;


    /**
     * The bind is skipped when onCreate redirects to login, so mIsBind guards the unbind;
     * resetting it keeps a second pass through here from unbinding twice.
     */
    @Override
    protected void onDestroy() {
        if (mIsBind) {
            unbindService(mConnection);
            mIsBind = false;
        }
        super.onDestroy();
    }

    // 用于释放与NoticeService关联的后台服务
    private boolean mIsBind = false;

    // 监听通信服务是否被绑定
    private ServiceConnection mConnection = new ServiceConnection() {
        // Registers a listener on the bound service so that each polling result updates the notice
        // label of the home fragment while this activity is bound.
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // 设置服务的轮询监听
            // 主要是在首页fragment里面需要用到这个TextView 所以监听
            NoticeService.PollingBinder pollingBinder = (NoticeService.PollingBinder) service;
            NoticeService mService = pollingBinder.getService();
            mService.setPollingListener(new NoticeService.PollingListener() {
                @Override
                public void onPollingFinish(String number) {

                    // Formats to "Fragment_1", the tag this lookup expects the fragment to carry.
                    String tag = String.format("Fragment_%s", 1);

                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
                    // instanceof is false for a null lookup, so nothing happens when no fragment
                    // has that tag or it is of another type; isAdded keeps the label from being
                    // touched on a detached fragment.
                    if (fragment instanceof AtHomeFragment && fragment.isAdded()) {
                        final AtHomeFragment homeFragment = (AtHomeFragment) fragment;
                        String preNum = homeFragment.getMessgeNumTev().getText().toString();
                        // Empty counts are ignored, and the label is rewritten only when the
                        // number differs from the label's current text.
                        if (!TextUtils.isEmpty(number)
                                &&!number.equals(preNum)) {
                            homeFragment.getMessgeNumTev().setText("通知公告:" + number + "+");
                        }
                    }
                }
            });

        }

        public void onServiceDisconnected(ComponentName className) {
        }

    };





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Both login guards finish and return before the service is bound, so mIsBind stays false
        // and onDestroy does no unbind.
        if (User.getUserFromDb() == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
            return;
        }

        if (TextUtils.isEmpty(PreferenceManager.getXMID(mContext))) {
            startActivity(new Intent(mContext, LoginActivity.class)); // 回到登入页面
            finish();
            return;
        }

        HomeActivityPermissionsDispatcher.goUpdateWithPermissionCheck(
                HomeActivity.this);
        // 开启定时拉取通知的轮询服务
        NoticeUtils.startPollingService(this, 30, NoticeService.class,
                "application.my.android.com.myapplication.polling.PollingService");
        // 首页fragment里面会显示具体通知
        bindService(new Intent(this, NoticeService.class),
                mConnection,
                Context.BIND_AUTO_CREATE);
        // 已经进行绑定
        mIsBind = true;

        // setupHomeBar must come before addFragment(0), and mCurrentIndex is set to match the
        // fragment shown first.
        setupHomeBar();
        addFragment(0);
        mCurrentIndex = 0;

        downBAG();

        // Copied field by field from the database user; putMallPrefs reads this object later, so
        // it reflects the user as of this onCreate call.
        userBean = new UserBean();
        userBean.setName(User.getUserFromDb().name);
        userBean.setXmadd(User.getUserFromDb().xmadd);
        userBean.setXmmc(User.getUserFromDb().xmmc);
        userBean.setLdmc(User.getUserFromDb().ldmc);
        userBean.setUnitid(User.getUserFromDb().unitid);
        userBean.setRoomid(User.getUserFromDb().roomid);
        userBean.setLXDH(User.getUserFromDb().LXDH);
        userBean.setTel(User.getUserFromDb().tel);
    }
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void goUpdate() {
        HandyUpdate.update(mContext, "http://app.service.example:8088/api/get_checkversion.ashx?type=1");
    }

    @Override
    public void setupToolbar() {
        // The tab listener and onBackPressed write to titleTextView and rightImg, so they depend
        // on this having assigned them first.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
        rightImg = (ImageView) mToolbar.findViewById(R.id.rightImg);
        mToolbar.findViewById(R.id.backkk).setVisibility(View.GONE);
        rightImg.setVisibility(View.VISIBLE);
        if(User.getUserFromDb() != null){
            titleTextView.setText(User.getUserFromDb().xmmc);
        }

        // The right-hand image opens QianDaoActivity, passing the "title" extra as a serialized
        // String in the bundle.
        rightImg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Log.e(TAG, "onClick: 点击签到按钮" );

                Intent intent = new Intent(HomeActivity.this, QianDaoActivity.class);
                Bundle budle = new Bundle();
                budle.putSerializable("title", "签到有礼");
                intent.putExtras(budle);
                startActivity(intent);
            }
        });
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle("");
    }

    /**
     * 签到
     */
    private void checkIn() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(this));

        AsyncHttpHelper.post("api/post_sign.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Toast.makeText(HomeActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject response = new JSONObject(responseString);

                    String code = response.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            Toast.makeText(HomeActivity.this, "签到成功...", Toast.LENGTH_SHORT).show();
                            JSONArray resultArray = response.optJSONArray("result");
                            String score = "";
                            // The loop overwrites score on each pass, so only the last element of
                            // "result" is kept; for example, scores "5" then "8" leave "8". A
                            // missing array throws inside the try, and the exception is printed.
                            for (int i = 0; i < resultArray.length(); i++) {
                                JSONObject result = resultArray.optJSONObject(i);
                                score = result.optString("score");
                            }

                            // An empty score leaves the stored user unchanged.
                            if (!TextUtils.isEmpty(score)) {
                                User user = User.getUserFromDb();
                                user.Score = score;
                                user.save();
                            }
                        } else {
                            String message = response.optString("message");
                            if (!TextUtils.isEmpty(message)) {
                                Toast.makeText(HomeActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests resource info for the cached "bagversion" (default "new"). When the reply parses
     * with code 1, it stores the size, version and end time of the first result entry, then
     * downloads each picture into the external cache.
     */
    private void downBAG() {
        final String bagv = (String) SPUtils.get(HomeActivity.this, "bagversion", "new");
        Ion.with(HomeActivity.this)
                .load("http://app.service.example:8088/api/get_loadingRes.ashx")
                .addQuery("ver", bagv)
                .addQuery("ukey", User.getUserFromDb().uid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, final String result) {
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        // If parsing yields null, reading tupian.code throws, and the catch below
                        // returns before anything is stored.
                        TUPIAN tupian = GsonUtils.fromJson(result, TUPIAN.class);
                        try {
                            int fanhuima = tupian.code;
                            if (fanhuima != 1){
                                return;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return;
                        }

                        // Only the first entry of result is used; bagsize tells readers how many
                        // "bagurl" keys to expect.
                        SPUtils.put(HomeActivity.this, "bagsize", tupian.result.get(0).pics.size());
                        SPUtils.put(HomeActivity.this, "bagversion", tupian.result.get(0).bagversion);
                        SPUtils.put(HomeActivity.this, "endtime", tupian.result.get(0).enddatetime);

                        for (int i = 0; i < tupian.result.get(0).pics.size(); i++) {

                            String url = tupian.result.get(0).pics.get(i).picurl;
                            String picid = String.valueOf(tupian.result.get(0).pics.get(i).picid);
                            // The index is copied into a final local because the download callback
                            // runs later and needs this picture's slot.
                            final int finalI = i;
                            // Files are named by picid under "bag/", so a picture with picid 7
                            // lands at bag/7.png in the external cache and is reused across runs.
                            final File file = new File(getExternalCacheDir() + "/bag/" + picid + ".png");
                            // The directory and empty file are created first so Ion can write into
                            // them; an IOException here is only printed and the download still
                            // starts.
                            if (!file.exists()) {
                                try {
                                    file.getParentFile().mkdirs();
                                    file.createNewFile();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                            (Ion.with(HomeActivity.this).load("http://app.service.example:8088/" + url))
                                    .write(file)
                                    .setCallback(new FutureCallback<File>() {
                                        @Override
                                        public void onCompleted(Exception e, File result) {
                                            if (e != null) {
                                                e.printStackTrace();
                                                return;
                                            }
                                            // The key comes from the picture's position, not from
                                            // finish order, so picture 0 is always stored under
                                            // "bagurl0" even when it finishes last. A failed
                                            // download leaves its key as it was.
                                            SPUtils.put(HomeActivity.this, "bagurl" + finalI, result.getAbsolutePath());
                                        }
                                    });
                        }
                    }
                });
    }


    /**
     * 拉取服务端提示消息并弹窗显示
     */
    private void standbyInterface() {
        if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(mContext));
        AsyncHttpHelper.post("api/post_standbyInterface.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Failures produce no message to the user in either branch.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    Log.e(TAG, "返回值standbyInterface--onSuccess" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    String code = response.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        if (code.equals("1")) {
                            String message = response.optString("message");
                            final String url = response.optString("url");

                            if (!TextUtils.isEmpty(message)) {
                                // An empty url gives a single OK button whose handler does nothing
                                // beyond the dialog's own dismiss.
                                if (TextUtils.isEmpty(url)) {
                                    new AlertDialog.Builder(mContext).setTitle(R.string.hint)
                                            .setMessage(message)
                                            .setPositiveButton(R.string.confirm, new
                                                    DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog,
                                                                            int which) {

                                                        }
                                                    })
                                            .create().show();
                                } else {
                                    new AlertDialog.Builder(mContext).setTitle(R.string.hint)
                                            .setMessage(message)
                                            .setPositiveButton("打开网址", new DialogInterface
                                                    .OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int
                                                        which) {
                                                    // The page title passed along is the app name from
                                                    // R.string.app_name.
                                                    startActivity(new Intent(HomeActivity.this,
                                                            DefaultWebViewActivity.class)
                                                            .putExtra("url", url)
                                                            .putExtra("title", getString(R.string.app_name)));
                                                }
                                            }).setNegativeButton(R.string.cancel, null)
                                            .create().show();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 设置底部按钮
     *
     */
    private void setupHomeBar() {
        mHomeBarView = (HomeBarView) findViewById(R.id.homeBar);
        final TextView itemTV = (TextView) mHomeBarView.findViewById(R.id.home_tab_text1);
        // Tabs 0, 1 and 4 fall through to the addFragment call at the end. Tab 2 returns before
        // it, so the current fragment and mCurrentIndex stay as they were.
        mHomeBarView.setOnTabSelectedListener(new HomeBarView.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int buttonId) {
                int index = 0;

                switch (buttonId) {
                    case R.id.home_tab0:
                        titleTextView.setText(User.getUserFromDb().xmmc+"社区");
                        index = 0;
                        rightImg.setVisibility(View.VISIBLE);
                        break;
                    case R.id.home_tab1:
                        titleTextView.setText("管家");
                        index = 1;
                        rightImg.setVisibility(View.GONE);
                        break;
                    case R.id.home_tab2:


                        // When Check1 returns true it has already opened the completion page, so
                        // neighbourhood interaction is not opened.
                        if (Check1()) {
                            return;
                        }
                        Intent intent = new Intent(HomeActivity.this, Social2Activity.class);
                        intent.putExtra("title", "邻里互动");
                        startActivity(intent);
                        rightImg.setVisibility(View.GONE);

                        return;
                    case R.id.home_tab3:
                        // The preferences are written with commit before the mall starts, so they
                        // are on disk when Home_Page opens; its return with request code 1002 sets
                        // the bar back to tab 0 in onActivityResult.
                        putMallPrefs();
                        startActivityForResult(new Intent(HomeActivity.this, Home_Page.class), 1002);
                        overridePendingTransition(R.anim.activity_open_in_from_right,R.anim.activity_open_out_from_right);

                        rightImg.setVisibility(View.GONE);
                        break;
                    case R.id.home_tab4:
                        titleTextView.setText("我");
                        index = 4;
                        rightImg.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
                // For tab 3, index is still 0, so fragment 0 is shown behind the mall activity.
                mCurrentIndex = index;
                addFragment(index);
            }
        });
    }

    /** The preferences the mall reads (uid, url, user), written before each way into it (tab 3, AtHomeFragment). */
    public void putMallPrefs() {
        getSharedPreferences("uid", Context.MODE_PRIVATE).edit().putString("uid", User.getUserFromDb().uid).commit();
        getSharedPreferences("url", Context.MODE_PRIVATE).edit().putString("url", "http://app.service.example:8088/").commit();
        // userBean is the snapshot from onCreate, so a user refreshed later reaches the mall only
        // after this activity is recreated.
        getSharedPreferences("user",Context.MODE_PRIVATE).edit().putString("user", new Gson().toJson(userBean)).commit();
    }

    @Override
    public Fragment createFragment(int index) {
        if (index == 4) {
            return new SettingFragment();
        }
        switch (index) {
            case 0:
                return new AtHomeFragment();

            case 1:
                return new LSServiceFragment();
            default:
                return null;
        }

    }
    @Override
    public void onBackPressed() {
        // A map web view uses back for its own history first, and the tab changes only when it has
        // no page to return to.
        if (mCurrentFragment instanceof GDMapWebViewFragment) {
            WebView webView = ((GDMapWebViewFragment) mCurrentFragment)
                    .getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
                return;
            }
        }

        // On tab 0, back goes to exitApp. Otherwise tab 4 steps to tab 1 (4 - 3) and tab 1 steps
        // to tab 0, with the bar, fragment and title updated to match.
        if (mCurrentIndex == 0) {
            exitApp();
            return;
        }
        if (mCurrentIndex == 4) {
            mCurrentIndex = mCurrentIndex - 3;
        } else {
            mCurrentIndex--;
        }


        mHomeBarView.setActiveBar(mCurrentIndex);
        addFragment(mCurrentIndex);
        switch (mCurrentIndex) {
            case 0:
                titleTextView.setText(User.getUserFromDb().xmmc+"社区");

                break;
            case 1:
                titleTextView.setText("管家");
                break;
            case 2:
            case 3:
                break;
            case 4:
                titleTextView.setText("我");
                break;
            default:
                break;
        }
    }

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long exitTime = 0;

    private void exitApp() {
        // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast and
        // records 10000; a press at 11500 ms is 1500 ms later and calls finish(false).
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, R.string.exit, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The support library puts a fragment's index in the upper 16 bits of its request codes.
        // Masking them off matches both cases: 2018 from this activity, or 67554 (65536 + 2018)
        // from a fragment.
        if ((requestCode & 0xffff) == WANSHAN) { // the completion page, also when a tab's fragment opened it
            refreshUser();
        }
        // refreshUser has already started above; when the completion page also returns WANSHAN as
        // the result, the user is sent straight to login and this activity finishes.
        if (resultCode == WANSHAN && requestCode == WANSHAN) {
            Toast.makeText(mContext, "请重新登录...", Toast.LENGTH_LONG).show();
            startActivity(new Intent(HomeActivity.this, LoginActivity.class));
            finish();
            return;
        }
        if (requestCode==1002){
            mHomeBarView.setActiveBar(0);
        }
    }

    /**
     * Logs in again with the stored uid and local password to get the project list, then fetches
     * the user's details. It replaces the stored user, saves the first project's id under "xmid",
     * and restarts HomeActivity so the new data is loaded.
     */
    private void refreshUser() {
        RequestParams params = new RequestParams();
        final User tempUser = User.getUserFromDb();
        params.add("name", tempUser.uid);
        params.add("pwd", tempUser.localPwd);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                Log.d("Login2", "" + responseString);

                LoginActivity.Project.ProjectResult projectResult = GsonUtils.fromJson(responseString, LoginActivity.Project.ProjectResult.class);
                if (projectResult != null) {
                    // An invalid login result shows the server message and stops; a null parse
                    // does nothing.
                    if (!projectResult.isValid()) {
                        Toast.makeText(mContext, projectResult.message, Toast.LENGTH_LONG).show();
                    } else {
                        final List<LoginActivity.Project> mProjects = projectResult.list;
                        RequestParams params = new RequestParams();
                        params.add("ukey", tempUser.uid);
                        params.add("xmid", PreferenceManager.getXMID(HomeActivity.this));
                        params.add("province", tempUser.province);
                        params.add("city", tempUser.city);
                        AsyncHttpHelper.post("api/get_users_msg.ashx", params, new ProgressResponseHandler(mContext) {
                            @Override
                            public void onResponseString(String responseString) {
                                User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                                if (userResult != null) {
                                    if (!userResult.isValid()) {
                                        Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                                    } else {
                                        for (int i = 0; i < userResult.list.size(); i++) {
                                            Log.d("LoginActivity", "uid=" + userResult.list.get(i).uid);
                                            Log.d("LoginActivity", "name=" + userResult.list.get(i).name);
                                            // The password, province and city come from the old
                                            // record. Each pass deletes the stored user before
                                            // saving, so after the loop only the last list entry
                                            // remains.
                                            User user = userResult.list.get(i);
                                            user.localPwd = tempUser.localPwd;
                                            user.province = tempUser.province;
                                            user.city = tempUser.city;
                                            User.deleteUser();
                                            user.save();
                                        }

                                        Log.d("LoginActivity", "db=" + User.getUserFromDb().name);
                                        SharedPreferences sp = mContext.getSharedPreferences("xmid", 0);
                                        SharedPreferences.Editor edit = sp.edit();
                                        // The first project in the login result becomes the
                                        // current project id read by later requests.
                                        edit.putString("xmid",mProjects.get(0).id);
                                        edit.commit();
                                        startActivity(new Intent(mContext, HomeActivity.class));
                                        finish();
                                    }
                                }
                            }


                        });
                    }


                }


            }
        });
    }
    /**
     * 判断是否完善信息，并跳转页面
     */
    boolean Check1() {

        if (User.getUserFromDb().STATE == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "完善个人信息");
            bundle.putString("url", "http://app.service.example:8088/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + User.getUserFromDb().xmid);
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, WANSHAN);
            return true;
        }
        return false;
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the dispatcher, which calls goUpdate, denied2 or notAsk2 for
        // the storage request.
        HomeActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void denied2() {
        ToastUtil.showToast(HomeActivity.this, "无此权限将导致无法更新APP");
    }

    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void notAsk2() {
        Utils.showAlert(HomeActivity.this, "因您拒绝了提供存储权限，所以将无法更新APP");
    }


    @OnShowRationale({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE})
    void showWhy2(final PermissionRequest request) {
        new AlertDialog.Builder(HomeActivity.this).
                setMessage("需要提供存储权限才可更新APP").
                setPositiveButton("知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                }).show();
    }
}

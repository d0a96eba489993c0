/*
 * Shows a startup pager of images and, meanwhile, renews any stored login before leaving for
 * HomeActivity. The number of pages and each image's file path come from SPUtils under "bagsize"
 * and "bagurl"+i, with one indicator dot per page. verification() posts the stored uid and
 * localPwd and refreshes the saved user, then calls initTimer(). A rejected login instead clears
 * the user and opens LoginActivity. The handler, runnable, data and imageViews fields are shared
 * by these steps, so onCreate must create the handler and runnable before initViewPager() runs.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.DataCache;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.SPUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class WelcomeActivity extends BaseActivity {
    String[] data;
    Handler handler;
    Runnable runnable;
    ViewPager viewPager;
    ImageView[] imageViews;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        viewPager = (ViewPager) findViewById(R.id.load_viewPager);

        // Removes itself from the handler so it cannot run twice. A missing "fb" key reads as
        // true, so the first run clears DataCache and saves false with commit(), which writes at
        // once, before navigating. Both branches end by opening HomeActivity and finishing.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                SharedPreferences preferences = getSharedPreferences("firstblood", MODE_PRIVATE);
                boolean isFirstLaunch = preferences.getBoolean("fb", true);
                if (!isFirstLaunch) {// 不是第一次进入
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                } else {// 第一次进入
                    // 清空原始数据
                    new DataCache<>().delete(WelcomeActivity.this);
                    SharedPreferences firstblood = getSharedPreferences("firstblood", MODE_PRIVATE);
                    firstblood.edit().putBoolean("fb", false).commit();
                    Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        };
        // Created before initViewPager() because the verification and initTimer chain posts to
        // this handler, possibly synchronously when no user is stored.
        handler = new Handler();

        textView = new TextView(mContext);
        textView.setText("跳过");
        textView.setBackgroundResource(R.drawable.edit_regist);
        textView.setPadding(10, 10, 10, 10);
        textView.setTextSize(20);
        textView.setTextColor(Color.GRAY);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, 20, 20);

        // Cancels any pending runnable so HomeActivity is not started a second time. Unlike the
        // timer path, this listener leaves the "firstblood" flag and DataCache untouched.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                }
                Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
                startActivity(intent);
                finish();
            }
        };
        textView.setOnClickListener(clickListener);
        // The same listener serves the R.id.login view, which onPageSelected shows only on the
        // last page.
        findViewById(R.id.login).setOnClickListener(clickListener);
        initViewPager();
    }

    private void initViewPager() {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ll);
        // 解析数据过期时间（结果未使用）
        String endtime = (String) SPUtils.get(this, "endtime", "");
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            sdf1.parse(endtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Defaults to 1, so a single page is built even when no count has been saved. data and
        // imageViews always have the same length, which lets a page position index both arrays.
        int bagsize = (int) SPUtils.get(this, "bagsize",1);
        data = new String[bagsize];
        imageViews = new ImageView[data.length];
        for (int i = 0; i < data.length; i++) {
            data[i] = (String) SPUtils.get(this,"bagurl"+i,"");
            Log.d(data[i],"==");
            imageViews[i] = new ImageView(this);
            imageViews[i].setImageResource(R.drawable.load_round_2);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            imageViews[i].setLayoutParams(params);
            imageViews[i].setPadding(10, 10, 10, 10);
            linearLayout.addView(imageViews[i]);
        }
        // With fewer than two pages the dots are hidden. With more, dot 0 starts selected, because
        // onPageSelected is not called for the initial page.
        if (data.length < 2) {
            linearLayout.setVisibility(View.GONE);
        } else {
            // 第一个图标选中
            imageViews[0].setImageResource(R.drawable.load_round);
        }
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return data.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view.equals(object);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(WelcomeActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // 加载下载好的图片
                Picasso.with(WelcomeActivity.this).load(new File(data[position])).error(R.drawable.qidongye1).fit().into(imageView);
                container.addView(imageView);
                return imageView;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setImageViews(position);

                // Only the last page shows R.id.login. With 3 pages, position 2 shows it, and
                // positions 0 and 1 hide it.
                if (position == data.length - 1) {
                    findViewById(R.id.login).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.login).setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        verification();
    }

    /**
     * Left empty so Back cannot close the startup screen; a posted timer still fires.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Resets every dot to unselected, then marks the one at position, which must be below
     * imageViews.length.
     */
    private void setImageViews(int position) {
        for (ImageView iv : imageViews) {
            iv.setImageResource(R.drawable.load_round_2);
        }
        imageViews[position].setImageResource(R.drawable.load_round);
    }

    //获取用户登录信息
    private void verification() {
        // With no stored user the timer starts at once. Otherwise the stored uid and localPwd are
        // posted with a 5-second timeout.
        if (User.getUserFromDb() == null) {
            initTimer();
        } else {
            RequestParams params = new RequestParams();
            params.add("name", User.getUserFromDb().uid);
            params.add("pwd", User.getUserFromDb().localPwd);
            AsyncHttpClient mClient = com.android.tlkj.wuyou.async.AsyncHttpHelper.newClient();
            mClient.setTimeout(5000);
            mClient.post("http://api.example:8088/Account/UserLogin.ashx", params, new HandyResponseHandler() {
                @Override
                public void onResponseString(String responseString) {
                    // A null parse result and a failed request both just start the timer. A valid
                    // result replaces the stored user with each returned user and starts the
                    // timer. An invalid one shows the server message, deletes the user and opens
                    // LoginActivity without starting the timer.
                    User.UserResult userResult = GsonUtils.fromJson(responseString, User.UserResult.class);
                    if (null != userResult) {
                        if (userResult.isValid()) {
                            for (int i = 0; i < userResult.list.size(); i++) {
                                //服务器返回的用户信息
                                Log.d("", "uid=" + userResult.list.get(i).uid);
                                Log.d("", "name=" + userResult.list.get(i).name);
                                User user = userResult.list.get(i);
                                //用户信息中加入本地密码
                                user.localPwd = User.getUserFromDb().localPwd;
                                //删除数据库中存储的用户信息
                                User.deleteUser();
                                //将服务器返回的用户信息保存到数据库
                                user.save();
                            }
                            Log.d("", "db=" + User.getUserFromDb().name);
                            initTimer();
                        } else {
                            Toast.makeText(mContext, userResult.message, Toast.LENGTH_LONG).show();
                            //失败或者非会员时，删除用户登录信息
                            User.deleteUser();
                            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
                            finish();
                        }
                    } else {
                        initTimer();
                    }
                }

                @Override
                public void onResponseFailure(String responseString) {
                    initTimer();
                }
            });
        }
    }

        // 定时器
    private void initTimer() {
        // The 3-second auto-advance runs only for a single page. With two or more pages the user
        // leaves through the skip or login views.
        if (data.length < 2) {
            handler.postDelayed(runnable, 3000);
        }
    }

}

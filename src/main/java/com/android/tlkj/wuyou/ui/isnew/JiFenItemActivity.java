/*
 * Shows one points-redeemable good passed in the launching Intent, lets the user set a quantity
 * and pick a pickup outlet, then posts the exchange to the server. onCreate reads the good and
 * calls initView, which fills the views and wires the buttons. It then calls init, which starts an
 * AMap network location request behind a progress dialog. A successful fix calls getMenDian, which
 * loads nearby outlets, preselects the first into selectDiZhi and wires a chooser dialog;
 * setDiZhiView copies selectDiZhi into the address views. onDestroy removes the location listener
 * and destroys the proxy.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.DiZhi;
import com.android.tlkj.wuyou.data.model.JiFenGood;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiFenItemActivity extends ToolbarActivity {
    public static final String TAG = "JiFenItemActivity";

    TextView goodContent;
    JiFenGood jiFenGood;
    TextView dizhiTitle;
    TextView dizhiXiangQing;
    TextView dizhiJuLi;
    View dizhiTel;
    TextView count;
    /**
     * Stays null until getMenDian receives a non-empty outlet list. The submit button refuses to
     * post while it is null, and setDiZhiView reads it without a check, so it must be set before
     * that method runs.
     */
    DiZhi selectDiZhi;
    /**
     * Kept in server order; index 0 is the default choice both on load and each time the chooser
     * opens.
     */
    List<DiZhi> diZhiList;
    /**
     * Created and shown in init; the location listener cancels or dismisses it once a result
     * arrives.
     */
    ProgressDialog progressDialog;


    private LocationManagerProxy mLocationManagerProxy;
    AMapLocationListener aMapLocationListener;
    /**
     * Tags the system location-settings launch so onActivityResult knows to request a location fix
     * again.
     */
    private int GPS_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        jiFenGood = (JiFenGood) getIntent().getSerializableExtra("good");
        // Without a good the activity finishes before any view is inflated and before init runs,
        // so mLocationManagerProxy stays null; onDestroy checks for that.
        if (jiFenGood == null) {
            Toast.makeText(this, "错误！", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The layout must be set before initView, because initView looks up and fills views from
        // it.
        setContentView(R.layout.activity_jifenitem);
        initView();
        init();
        Drawable drawable = getResources().getDrawable(R.drawable.wodeduihuan);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
        // to its minimum size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ((TextView) mToolbar.findViewById(R.id.righttext)).setCompoundDrawables(drawable, null, null, null); //设置左图标
        mToolbar.findViewById(R.id.righttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "我的兑换");
                // The link carries the uid of the user stored in the database, read at click time.
                bundle.putString("url", "http://app.example:8088/giftcash/mycash.aspx?ukey=" + User.getUserFromDb().uid);
                goToWithData(DefaultWebViewActivity.class, bundle);
            }
        });
    }

    private void initView() {
        count = (TextView) findViewById(R.id.count);
        dizhiTitle = (TextView) findViewById(R.id.dizhititle);
        dizhiXiangQing = (TextView) findViewById(R.id.dizhixiangqing);
        dizhiJuLi = (TextView) findViewById(R.id.dizhijuli);
        dizhiTel = findViewById(R.id.tel);

        goodContent = (TextView) findViewById(R.id.goodcontent);


        goodContent.setText("【商品详情】\n" + jiFenGood.gsummary);
        goodContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(JiFenItemActivity.this, DefaultWebViewActivity.class)
                        .putExtra("title", "商品详情")
                        .putExtra("url", "http://app.example:8088//giftcash/detail.aspx?ukey=" + User.getUserFromDb().uid + "&id=" + jiFenGood.gid));
            }
        });

        Picasso.with(this)
                .load(jiFenGood.gpic)
                .resize(200, 200)
                .centerCrop()
                .into((ImageView) findViewById(R.id.imageview));
        ((TextView) findViewById(R.id.title)).setText(jiFenGood.gtitle);
        ((TextView) findViewById(R.id.youxiaoqi)).setText("有效期：" + jiFenGood.genddt.substring(0, 10));
        ((TextView) findViewById(R.id.yishou)).setText("" + jiFenGood.gcashcount);
        ((TextView) findViewById(R.id.jifen)).setText(jiFenGood.gneedscore + "积分");

        findViewById(R.id.jian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current quantity is parsed from the TextView itself, which acts as the only
                // store of the count; it never drops below 1, so 3 becomes 2 and 1 stays 1.
                int i = Integer.parseInt(count.getText().toString());
                if (i > 1) {
                    i--;
                }
                count.setText(String.valueOf(i));
            }
        });

        findViewById(R.id.jia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int i = Integer.parseInt(count.getText().toString());

                // Checks whether the next quantity is affordable before raising it: with Score 500
                // and gneedscore 200 at count 2, 200 × 3 = 600 > 500, so an alert shows and the
                // count stays 2.
                if (Integer.parseInt(User.getUserFromDb().Score) < Integer.parseInt(jiFenGood.gneedscore) * (i + 1)) {
                    Utils.showAlert(JiFenItemActivity.this, "您的积分不足...");
                } else {
                    i++;
                    count.setText(String.valueOf(i));
                }
            }
        });

        findViewById(R.id.btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The outlet must be known first, because posId in the request comes from
                // selectDiZhi.
                if (selectDiZhi == null) {
                    Toast.makeText(JiFenItemActivity.this, "请选择取货地址..", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Rechecks the full cost against the stored score, for example 200 × 3 = 600 needs
                // a Score of at least 600.
                if (Integer.parseInt(User.getUserFromDb().Score) < Integer.parseInt(jiFenGood.gneedscore) * Integer.parseInt(count.getText().toString())) {
                    Toast.makeText(JiFenItemActivity.this, "您的积分不足...", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The button is disabled while the request is in flight, so repeated taps cannot
                // post the same exchange twice. It is enabled again on the JSON parse-failure path
                // and after the result dialog.
                findViewById(R.id.btn).setEnabled(false);
                RequestParams requestParams = new RequestParams();
                requestParams.put("ukey", User.getUserFromDb().uid);
                requestParams.put("id", jiFenGood.gid);
                requestParams.put("posId", selectDiZhi.id);
                requestParams.put("count", count.getText().toString());
                AsyncHttpHelper.post("api/post_giftCash.ashx", requestParams, new ProgressResponseHandler(JiFenItemActivity.this) {
                    @Override
                    public void onResponseString(String responseString) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(responseString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            findViewById(R.id.btn).setEnabled(true);
                            return;
                        }
                        // Only code 1 deducts points, and it does so in the local User record, so
                        // later affordability checks here use the new balance; Score 1000,
                        // gneedscore 200 and count 3 leave 400.
                        if (jsonObject.optInt("code") == 1) {
                            User user = User.getUserFromDb();
                            user.Score = "" + (Integer.parseInt(user.Score) - Integer.parseInt(jiFenGood.gneedscore) * Integer.parseInt(count.getText().toString()));
                            user.save();
                        }

                        // The server message is shown for every parsed response, whether the
                        // exchange succeeded or not.
                        new AlertDialog.Builder(JiFenItemActivity.this)
                                .setMessage(jsonObject.optString("message"))
                                .setTitle("兑换结果")
                                .setPositiveButton(R.string.confirm, null)
                                .show();
                        findViewById(R.id.btn).setEnabled(true);
                    }
                });
            }
        });
    }

    /**
     * Sends the fix coordinates with the user key; the server reply fills the outlet list and the
     * default selection.
     */
    private void getMenDian(Double geoLat, Double geoLng) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("ukey", User.getUserFromDb().uid);
        requestParams.put("lat", geoLat);
        requestParams.put("lon", geoLng);
        AsyncHttpHelper.get("api/get_giftPostAddr.ashx", requestParams, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                DiZhi.DiZhiResult diZhiResult = GsonUtils.fromJson(responseString, DiZhi.DiZhiResult.class);
                // A null result from GsonUtils is ignored without any message, which leaves
                // selectDiZhi null and submission blocked.
                if (diZhiResult != null) {
                    if (!diZhiResult.isValid()) {
                        Toast.makeText(JiFenItemActivity.this, diZhiResult.message, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (diZhiResult.list.isEmpty()) {
                        Toast.makeText(JiFenItemActivity.this, "无收货地址...", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Preselecting the first outlet lets the user submit without opening the
                    // chooser.
                    selectDiZhi = diZhiResult.list.get(0);
                    diZhiList = diZhiResult.list;

                    ((TextView) findViewById(R.id.gongjijia)).setText("共" + diZhiList.size() + "家" + "  >");

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Resets the choice to the first outlet so it matches the dialog's
                            // initially checked index 0.
                            selectDiZhi = diZhiList.get(0);
                            String[] labels = new String[diZhiList.size()];
                            for (int i = 0; i < diZhiList.size(); i++) {
                                labels[i] = diZhiList.get(i).title + "\n距离：" + diZhiList.get(i).dis + "km";
                            }
                            new AlertDialog.Builder(JiFenItemActivity.this)
                                    .setSingleChoiceItems(labels, 0, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            selectDiZhi = diZhiList.get(i);
                                        }
                                    })
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            setDiZhiView();
                                        }
                                    })
                                    .show();
                        }
                    };
                    // All four views share one listener, so tapping any of them opens the same
                    // chooser.
                    dizhiTitle.setOnClickListener(onClickListener);
                    dizhiXiangQing.setOnClickListener(onClickListener);
                    dizhiJuLi.setOnClickListener(onClickListener);
                    findViewById(R.id.quanbumendian).setOnClickListener(onClickListener);
                    setDiZhiView();
                }
            }
        });
    }

    private void setDiZhiView() {
        dizhiTitle.setText(selectDiZhi.title);
        dizhiXiangQing.setText(selectDiZhi.addr);
        dizhiJuLi.setText(selectDiZhi.dis + "km");

        dizhiTel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tel value of "0" makes the dialer use mob instead; ACTION_DIAL only opens the
                // dialer with the number filled in and does not place the call.
                if ("0".equals(selectDiZhi.tel)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectDiZhi.mob));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + selectDiZhi.tel));
                    startActivity(intent);
                }
            }
        });


    }

    private void init() {
        // Handles both location outcomes. On success it hides the dialog and loads outlets, and on
        // error code 33 it offers the settings screen.
        aMapLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (aMapLocation == null) {
                    return;
                }
                Log.d(aMapLocation.getLatitude()+"",aMapLocation.getLongitude()+"");
                Log.d(aMapLocation.getAMapException().getErrorCode()+"",aMapLocation.getAMapException().getErrorMessage()+"");
                // Error code 0 counts as a valid fix; the coordinates go straight to getMenDian.
                if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
                    progressDialog.cancel();
                    //定位成功，查询附近门店
                    Log.d("111", "222");
                    Double geoLat = aMapLocation.getLatitude();
                    Double geoLng = aMapLocation.getLongitude();
                    getMenDian(geoLat, geoLng);

                } else {
                    // Code 33 is the only error handled, which dismisses the dialog and opens the
                    // settings prompt. Any other nonzero code does nothing, and the progress
                    // dialog stays on screen.
                    if (aMapLocation.getAMapException().getErrorCode()==33){
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Log.e(TAG,"未开启定位");
                        openGPSSEtting();
                    }
                }
            }

            // Kept empty because the listener interface requires these methods; only the
            // AMapLocation callback does any work.
            @Override
            public void onLocationChanged(Location location) {

            }

            @Override
            public void onStatusChanged(String s, int i, Bundle bundle) {

            }

            @Override
            public void onProviderEnabled(String s) {

            }

            @Override
            public void onProviderDisabled(String s) {

            }
        };
        // Shown before the request starts, so the user sees progress until the first callback.
        progressDialog = new ProgressDialog(JiFenItemActivity.this);
        progressDialog.setMessage("正在定位...");
        progressDialog.show();

        mLocationManagerProxy = LocationManagerProxy.getInstance(JiFenItemActivity.this);
        // 网络定位，间隔 -1，距离间隔 15 米
        mLocationManagerProxy.requestLocationData("lbs", -1, 15, aMapLocationListener);
        // GPS is turned off on the proxy after the request has been made.
        mLocationManagerProxy.setGpsEnable(false);

    }

    /**
     * 开启定位设置
     */
    private void openGPSSEtting() {
        // The dialog cannot be cancelled, so the user must choose between closing it and opening
        // the system location settings.
        new AlertDialog.Builder(this)
                .setTitle("去开启定位")
                .setMessage("当前定位未开启，请开启定位以免影响正常使用")
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        })
                .setPositiveButton("设置",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                                // 跳转到系统的定位设置界面
                                Intent intent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Started for a result so that coming back from settings triggers
                                // onActivityResult.
                                startActivityForResult(intent, GPS_REQUEST_CODE);
                            }
                        }).setCancelable(false).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS_REQUEST_CODE) {
            // The result code is not checked: any return with this request code asks for location
            // again, without showing the progress dialog again.
            mLocationManagerProxy.requestLocationData("lbs", -1, 15, aMapLocationListener);
        }
    }

    @Override
    public void onDestroy() {
        // The null check covers the case where onCreate finished early and init never created the
        // proxy.
        if (mLocationManagerProxy != null) {
            mLocationManagerProxy.removeUpdates(aMapLocationListener);
            mLocationManagerProxy.destroy();
        }
        mLocationManagerProxy = null;
        super.onDestroy();
    }
}

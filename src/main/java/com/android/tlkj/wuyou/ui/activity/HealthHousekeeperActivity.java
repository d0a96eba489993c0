/*
 * Finds the views, then loadKeeper sends one request for the member's manager while a wait dialog
 * shows. The callback closes the dialog and then either warns about the network, shows the
 * server's message, or fills the views through showKeeper. The only click listener opens the
 * report query screen.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.HealthKeeperBean;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.AppUtils;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.LoadingDialogUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

/**
 * 管理师: the signed-in member's health manager from the health service (querymem, code = the
 * member's phone), with a way on to the medical report query.
 */
public class HealthHousekeeperActivity extends ToolbarActivity implements View.OnClickListener {

    private ImageView keeperImg;
    private TextView nameTv, scoreTv, goodatTv, phoneTv, descriptionTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_health_housekeeper);
        keeperImg = (ImageView) findViewById(R.id.keeper_img);
        nameTv = (TextView) findViewById(R.id.keeper_name);
        scoreTv = (TextView) findViewById(R.id.keeper_score);
        goodatTv = (TextView) findViewById(R.id.keeper_goodat);
        phoneTv = (TextView) findViewById(R.id.keeper_phone);
        descriptionTv = (TextView) findViewById(R.id.keeper_description);
        findViewById(R.id.keeper_reports).setOnClickListener(this);
        loadKeeper();
    }

    private void loadKeeper() {
        // The dialog is kept in BaseActivity's loadingDialog so the callback can close it.
        loadingDialog = LoadingDialogUtils.createLoadingDialog(this, getString(R.string.loading));
        Ion.with(this)
                .load(AppUtils.api.querymem)
                .addQuery("code", User.getUserFromDb().tel)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The dialog is closed before any branch runs, so no outcome leaves it
                        // open.
                        LoadingDialogUtils.closeDialog(loadingDialog);
                        // A failed request, where e is set, skips parsing. A null parse result
                        // takes the same network-error path.
                        HealthKeeperBean keeper = e == null ? GsonUtils.fromJson(result, HealthKeeperBean.class) : null;
                        if (keeper == null) {
                            Toast.makeText(mContext, "请检查网络连接...", Toast.LENGTH_SHORT).show();
                        } else if (!"200".equals(keeper.resultCode)) {
                            nameTv.setText(R.string.keeper_none);
                            Toast.makeText(mContext, keeper.resultMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            showKeeper(keeper);
                        }
                    }
                });
    }

    private void showKeeper(HealthKeeperBean keeper) {
        // hmimg is a path on the health service, e.g. /Files/20180831/x.jpg
        if (!TextUtils.isEmpty(keeper.hmimg)) {
            // replaceFirst drops one leading slash before the path is appended to OUT_SERVER_URL,
            // so "/a/x.jpg" becomes "a/x.jpg". When the load fails, Picasso shows the launcher
            // icon. An empty hmimg leaves the image as the layout sets it.
            Picasso.with(this).load(AppUtils.OUT_SERVER_URL + keeper.hmimg.replaceFirst("^/", ""))
                    .error(R.drawable.ic_launcher).into(keeperImg);
        }
        nameTv.setText(keeper.name);
        // Each label comes from a string resource with the value appended. A null field shows as
        // "null" after its label, because string concatenation writes null that way.
        scoreTv.setText(getString(R.string.keeper_score) + keeper.score);
        goodatTv.setText(getString(R.string.keeper_goodat) + keeper.goodat);
        phoneTv.setText(getString(R.string.keeper_phone) + keeper.phone);
        descriptionTv.setText(keeper.description);
    }

    @Override
    public void onClick(View v) {
        // Only keeper_reports has this listener, so every click opens MedicalReportQueryActivity
        // with report_title_txt as its "title".
        Bundle bundle = new Bundle();
        bundle.putString("title", getString(R.string.report_title_txt));
        goToWithData(MedicalReportQueryActivity.class, bundle);
    }
}

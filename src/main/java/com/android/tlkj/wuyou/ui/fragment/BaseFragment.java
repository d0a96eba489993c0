/*
 * Base fragment that stores the host activity as mContext in onCreate and gives subclasses shared
 * helpers. It offers one reusable submit progress dialog, activity launches that slide in from the
 * right (with or without extras or a request code), and a form POST through Ion that returns a
 * UTF-8 string. mContext is only set in onCreate, so the launch and request helpers that use it
 * must run after that.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.util.LoadingDialogUtils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseFragment extends Fragment {

    /**
     * Holds the host activity from onCreate and stays null until then, so intents and requests
     * built earlier get a null context.
     */
    public Context mContext;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = getActivity();
    }

    /**
     * Created on the first showSubmittingDialog call and then reused, so later calls only change
     * its message and show it again.
     */
    private ProgressDialog mSubmitPDialog = null;

    /**
     * 显示提交数据等待框
     */
    public void showSubmittingDialog(String msg) {
        // A single dialog serves the whole fragment, and touches outside it do not cancel it.
        if (mSubmitPDialog == null) {
            mSubmitPDialog = new ProgressDialog(getActivity());
            mSubmitPDialog.setCanceledOnTouchOutside(false);
        }
        // An empty or null msg falls back to the default text, and "..." is always appended, so
        // "上传" becomes "上传...".
        mSubmitPDialog.setMessage((TextUtils.isEmpty(msg) ? "正在提交数据" : msg) + "...");
        mSubmitPDialog.show();
    }

    /**
     * 关闭提交数据等待框
     */
    public void closeSubmittingDialog() {
        // Does nothing if the dialog was never created or is already hidden.
        if (mSubmitPDialog != null && mSubmitPDialog.isShowing()) {
            mSubmitPDialog.dismiss();
        }
    }

    /**
     * 启动activity
     */
    public void goToWithNoData(Class goToClass) {
        goToWithData(goToClass, null);
    }

    /**
     * 启动activity并携带数据
     */
    public void goToWithData(Class goToClass, Bundle data) {
        Intent intent = new Intent(mContext, goToClass);
        if (data != null) {
            intent.putExtras(data);
        }
        // The transition is overridden right after the launch so that it applies to this start.
        startActivityWithAnimationFromRightEnter(intent);
    }

    /**
     * 启动activity
     */
    public void goToWithNoDataForResult(Class goToClass, int requestCode) {
        goToWithDataForResult(goToClass, null, requestCode);
    }

    /**
     * 启动activity并携带数据
     */
    public void goToWithDataForResult(Class goToClass, Bundle data, int requestCode) {
        Intent intent = new Intent(mContext, goToClass);
        if (data != null) {
            intent.putExtras(data);
        }
        startActivityForResultWithAnimationFromRightEnter(intent, requestCode);
    }

    /**
     * 带动画启动Activity
     */
    public void startActivityWithAnimationFromRightEnter(Intent intent) {
        startActivity(intent);
        // This goes through getActivity(), so the fragment must be attached when it runs.
        getActivity().overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    /**
     * 带动画启动Activity
     */
    public void startActivityForResultWithAnimationFromRightEnter(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
    }

    Dialog loadingDialog;

    /**
     * 开始请求网络
     */
    public void startRequestTask(String url, Map<String, String> params, FutureCallback<String> callback) {
        loadingDialog = LoadingDialogUtils.createLoadingDialog(mContext, "加载中...");
        // Ion's form body takes a list of values per key, so each single value is wrapped, e.g.
        // {"a":"1"} becomes {"a":["1"]}. A null params map sends an empty body.
        Map<String, List<String>> bodyParameters = new HashMap<String, List<String>>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                List<String> values = new ArrayList<>();
                values.add(entry.getValue());
                bodyParameters.put(entry.getKey(), values);
            }
        }
        // Times out after 30000 ms, decodes the reply as UTF-8 and passes either the string or an
        // exception to callback.
        Ion.with(mContext).load(url).setTimeout(30000)
                .setBodyParameters(bodyParameters).asString(Charset.forName("utf-8")).setCallback(callback);
    }
}

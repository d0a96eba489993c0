/*
 * Collects star ratings and a text review for the first product of one order, posts them, then
 * uploads any selected photos linked to the review. The order comes from the OrderBean argument.
 * The commit button checks three ratings, the text and the network, asks for confirmation, then
 * sends the review as query parameters. commitCallback takes the id the server returns and either
 * leaves at once when no photos are selected or starts one multipart upload per photo. Upload
 * callbacks share uploadedCount and lastPhotoIndex, and the screen is replaced by the order list
 * once enough uploads succeed.
 */
package fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import bean.MyOrderBean;

import com.example.jack.jxshequ.Activity_Order;
import com.example.jack.jxshequ.EvaluateActivity;
import com.example.jack.jxshequ.R;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.File;
import java.nio.charset.Charset;

import me.nereo.multi_image_selector.MainFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ImageCompressUtils;
import utils.Util;

/**
 * Extends MainFragment, whose mSelectPath list and isYuantu flag decide which photo paths are
 * uploaded and whether each goes through ImageCompressUtils first.
 */
public class EvaluateFragment extends MainFragment {
    private ImageView ivImage;
    private TextView tvTitle;
    private EditText etEvaluate;
    private RatingBar rbDescribe, rbLogistics, rbService;
    private Button btnCommit;
    /**
     * Successful photo uploads counted before the final one. It is reset to 0 on each successful
     * commit.
     */
    private int uploadedCount = 0;
    public ProgressDialog progressDialog;
    /**
     * Index of the last selected photo. The upload that succeeds while uploadedCount equals this
     * value finishes the screen.
     */
    private int lastPhotoIndex;
    private  MyOrderBean orderBean;
    EvaluateActivity evaluateActivity;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_evaluate, container, false);
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast makes attaching to any other activity type throw ClassCastException.
        evaluateActivity = (EvaluateActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs an arguments bundle holding a Serializable under OrderBean. A missing key leaves
        // orderBean null, which initView reports before it stops.
        orderBean = (MyOrderBean)getArguments().getSerializable("OrderBean");
        initView();
    }

    private void initView() {
        ivImage = (ImageView) getView().findViewById(R.id.iv_image);
        tvTitle = (TextView) getView().findViewById(R.id.tv_title);
        etEvaluate = (EditText) getView().findViewById(R.id.et_evaluate);
        btnCommit = (Button) getView().findViewById(R.id.btn_commit);
        rbDescribe = (RatingBar) getView().findViewById(R.id.rb_describe);
        rbLogistics = (RatingBar) getView().findViewById(R.id.rb_logistics);
        rbService = (RatingBar) getView().findViewById(R.id.rb_service);
        // Without an order the commit button gets no listener, so nothing can be submitted.
        if (orderBean == null) {
            Toast.makeText(getActivity(), "暂无订单信息...", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the first product is shown and later reviewed, and get(0) needs the product list to
        // have at least one entry.
        if(orderBean.getPin().get(0)!=null) {
            Util.setImage(getActivity(), orderBean.getPin().get(0).getImageURl(), ivImage);
            tvTitle.setText(orderBean.getPin().get(0).getTitle());
        }
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating is cut to an int, so 0.5 stars becomes "0" and is rejected like no
                // rating, while 2.5 is sent as "2". The other two ratings follow the same rule.
                final String DetStar = String.valueOf((int) rbDescribe.getRating());
                if(DetStar.equals("0")){
                    Toast.makeText(getActivity(),"描述相符还没有打分哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String LogisticsStar = String.valueOf((int) rbLogistics.getRating());
                if(LogisticsStar.equals("0")){
                    Toast.makeText(getActivity(),"物流服务还没有打分哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                final String ServiceStar = String.valueOf((int) rbService.getRating());
                if(ServiceStar.equals("0")){
                    Toast.makeText(getActivity(),"服务态度还没有打分哦~", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The text is trimmed, so text made only of whitespace counts as empty and is
                // rejected.
                final String evaluate = etEvaluate.getText().toString().trim();
                if (TextUtils.isEmpty(evaluate)) {
                    Toast.makeText(getActivity(), "请输入您的评价内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Util.isNetworkConnected(getActivity())) {
                    Toast.makeText(getActivity(), "请检查网络链接...", Toast.LENGTH_SHORT).show();
                    return;
                }
                new AlertDialog.Builder(getActivity()).setTitle(R.string.hint).setMessage("确定提交评价？")
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog cannot be cancelled, so the user waits until
                                // commitCallback dismisses it.
                                progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage("数据提交中...");
                                progressDialog.setCancelable(false);
                                progressDialog.show();
                                // The review goes out as query parameters, with ProductId taken
                                // from the first product, and the reply is decoded as UTF-8 into
                                // commitCallback.
                                Ion.with(getActivity())
                                        .load(Util.getUrl(getActivity()) + "api/mall/post_OrderEvaluate.ashx")
                                        .addQuery("ukey", Util.getUid(getActivity()))
                                        .addQuery("Contents", evaluate)
                                        .addQuery("OrderID", orderBean.getId())
                                        .addQuery("ProductId", String.valueOf(orderBean.getPin().get(0).getId()))

                                        .addQuery("DetStar", DetStar)
                                        .addQuery("LogisticsStar", LogisticsStar)
                                        .addQuery("ServiceStar", ServiceStar)
                                        .asString(Charset.forName("utf-8"))
                                        .setCallback(commitCallback);
                            }
                        }).setNegativeButton(R.string.cancel, null).show();
            }
        });
    }

    /**
     * Handles the review reply. The progress dialog is dismissed first, so it closes on every
     * outcome, including errors and an empty result.
     */
    private FutureCallback<String> commitCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null)
                Log.e("提交评价返回数据=====》", result);
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result == null) {
                Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject response = new JSONObject(result);
                // optString gives "1" whether code arrives as the number 1 or the string "1", and
                // an empty string when it is absent, which falls to the message branch.
                if (response.optString("code").equals("1")) {
                    JSONArray jsonArray = response.optJSONArray("result");
                    String targetid = "";
                    // Each pass overwrites targetid, so the id of the last result entry is used.
                    // An empty array leaves targetid as the empty string.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        targetid = jsonArray.getJSONObject(i).optString("id");
                    }

                    // With no photos the review alone completes the flow, and the order list opens
                    // right away.
                    int size = mSelectPath.size();
                    if (size == 0) {
                        Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(getActivity(), Activity_Order.class));
                        getActivity().finish();
                        return;
                    }
                    // lastPhotoIndex is the last index. For example, with 3 photos it is 2: the first
                    // two successful uploads raise uploadedCount to 2, and the third one finishes
                    // the screen. A failed upload is never counted, so the screen then stays open.
                    // The count starts again for each commit.
                    lastPhotoIndex = size - 1;
                    uploadedCount = 0;
                    // When the flag is set, the picked paths are uploaded as they are. Otherwise
                    // each path is passed through ImageCompressUtils.getFile and that file's
                    // absolute path is uploaded instead.
                    if (isYuantu) {
                        for (int i = 0; i < mSelectPath.size(); i++) {
                            String filePath = mSelectPath.get(i);
                            uploadFiles(targetid, filePath);
                        }
                    } else {
                        for (int i = 0; i < mSelectPath.size(); i++) {
                            String filePath = mSelectPath.get(i);
                            String path = ImageCompressUtils.getFile(getActivity(), filePath).getAbsolutePath();
                            uploadFiles(targetid, path);
                        }
                    }
                } else {
                    String message = response.optString("message");
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    };

    /**
     * Sends one photo as a multipart POST with the user key and the review id as targetid, using a
     * 30 s timeout. An empty path sends the request with no file part.
     */
    private void uploadFiles(String targetid, String filePath) {
        ProgressBar progressBar = new ProgressBar(getActivity());

        Builders.Any.M builder = Ion.with(this)
                .load("POST", Util.getUrl(getActivity()) + "Account/UserUpload.ashx")
                .setTimeout(30000)
                .uploadProgressBar(progressBar)
                .setMultipartParameter("ukey", Util.getUid(getActivity()))
                .setMultipartParameter("targetid", targetid);
        if (!TextUtils.isEmpty(filePath)) {
            builder.setMultipartFile("OrderEvaluateImg", "application/octet-stream", new File(filePath));
        }
        builder.asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                if (result != null)
                    Log.e("图片上传数据=======》",result);
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result == null) {
                    Toast.makeText(getActivity(), R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.optString("code").equals("1")) {
                        // Uploads run at the same time, so the screen closes on whichever success
                        // arrives when the count reaches lastPhotoIndex, not on any set photo.
                        if (uploadedCount == lastPhotoIndex) {
                            Toast.makeText(getActivity(), "发送成功...", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(getActivity(), Activity_Order.class));
                            getActivity().finish();
                        } else
                            uploadedCount++;
                        Log.d("图片数量==", "count=" + uploadedCount);
                    } else {
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });

    }
}

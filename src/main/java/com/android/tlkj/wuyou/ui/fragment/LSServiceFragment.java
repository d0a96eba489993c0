/*
 * Builds the life-services screen: a carousel of ads fetched from the server, and a four-column
 * grid of eight service entries that open native screens or web pages. It also lets the user pick
 * or crop a photo, then uploads it as base64 together with the user's profile fields.
 * onActivityCreated sets things up in a fixed order: load the user, create AvatarUtils, fill
 * IDMap, start the ad request, then build the grid. The user must come first because the ad URL,
 * the grid click handlers and the upload all read fields from it. Three grid entries are gated by
 * Check1, which can redirect to a profile-completion web page instead.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.ComplainActivity;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.Payment5Activity;
import com.android.tlkj.wuyou.ui.activity.RepairActivity;
import com.android.tlkj.wuyou.ui.activity.ServiceStarActivity;
import com.android.tlkj.wuyou.ui.isnew.GGXXActivity;
import com.android.tlkj.wuyou.ui.isnew.TZGGActivity;
import com.android.tlkj.wuyou.util.AvatarUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生活服务
 */

public class LSServiceFragment extends BaseFragment {


    /**
     * Maps short string keys to organisation ID strings; initOrgID fills it on every
     * onActivityCreated.
     */
    private Map<String, String> IDMap = new HashMap<>();
    private SliderLayout mSliderLayout;
    private RecyclerView recyclerView;
    private AvatarUtils mAvatarUtils;
    private TextView mTextView;
    /**
     * Loaded once in onActivityCreated and not refreshed afterwards, whereas Check1 re-reads the
     * database on each call.
     */
    private User user;
    private boolean isXMID;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_ls_service, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before initAdsInfo and before any grid click, since both build URLs from
        // user.uid.
        user = User.getUserFromDb();
        // Shared by pickPhotoDialog, which starts the capture or gallery intent, and by
        // onActivityResult, which handles what comes back.
        mAvatarUtils = new AvatarUtils(this);
        initOrgID();
        initSliderView();
        initRecyclerView();
    }

    private void initOrgID() {
        IDMap.put("20", "YOUR_ORG_ID_20");
        IDMap.put("21", "YOUR_ORG_ID_21");
        IDMap.put("22", "YOUR_ORG_ID_22");
    }

    private void initSliderView() {
        // getView() is non-null here because onCreateView has already returned the inflated layout
        // by the time onActivityCreated runs.
        mSliderLayout = (SliderLayout) getView().findViewById(R.id.slider);
        initAdsInfo();
    }

    private void initAdsInfo() {
        // Requests ads of type 2 for this user; the callback arrives asynchronously, possibly
        // after the fragment has left its activity.
        AsyncHttpHelper.get("api/get_ads.ashx?type=2&ukey=" + user.uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // A detached fragment has no activity, and both TextSliderView and Toast need one
                // as their context, so a late response is dropped.
                if (getActivity() == null) return;
                try {
                    JSONObject response = new JSONObject(responseString);
                    // optString returns an empty string for a missing key, so a response without
                    // "code" is handled as a failure.
                    boolean isSuccess = response.optString("code").equals("1");
                    if (isSuccess) {
                        JSONArray jsonArray = response.optJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            // Each slide shows picurl with title as its caption. The click
                            // listener reads the target from the slide's own bundle, which
                            // bundle(new Bundle()) attaches so that getBundle() is non-null at the
                            // puts below.
                            textSliderView.image(object.optString("picurl")).description(object.optString("title")).setScaleType(BaseSliderView.ScaleType.Fit).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                @Override
                                public void onSliderClick(BaseSliderView slider) {
                                    String url = slider.getBundle().getString("url");
                                    // isEmpty covers both a null result (the key is absent) and an
                                    // empty string.
                                    if (TextUtils.isEmpty(url)) {
                                        return;
                                    }
                                    String title = slider.getBundle().getString("title");
                                    Bundle bundle = new Bundle();
                                    bundle.putString("url", url);
                                    bundle.putString("title", title);
                                    goToWithData(DefaultWebViewActivity.class, bundle);
                                }
                            }).bundle(new Bundle());
                            textSliderView.getBundle().putString("url", object.optString("url") + "?telephoneNo=" + user.uid);
                            textSliderView.getBundle().putString("title", object.optString("title"));
                            mSliderLayout.addSlider(textSliderView);
                        }

                        // The indicator and the description animation are applied once, after
                        // every slide has been added.
                        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                        // With zero slides or one slide there is nothing to rotate, so
                        // auto-cycling is stopped.
                        if (jsonArray.length() <= 1) {
                            mSliderLayout.stopAutoCycle();
                        }
                    } else {
                        Toast.makeText(getActivity(), "" + response.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // Malformed JSON is only logged, so the carousel simply stays empty.
                    e.printStackTrace();
                }
            }
        });
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) getView().findViewById(R.id.recycler_view);
        // Four columns, so the eight entries fill two rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        recyclerView.setAdapter(new LSServiceAdapter(getActivity()));
    }

    /**
     * Holds the icon, the label and the clickable container ll for one grid cell.
     */
    public class LSServiceViewHolder extends RecyclerView.ViewHolder {

        public ImageView icon;
        public TextView text;
        public LinearLayout ll;

        public LSServiceViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            text = (TextView) itemView.findViewById(R.id.text);
            ll = (LinearLayout) itemView.findViewById(R.id.ll);
        }
    }

    private class LSServiceAdapter extends RecyclerView.Adapter<LSServiceViewHolder> {
        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        /**
         * items and resIds are parallel arrays indexed by adapter position, and the click switch
         * also keys on position. Reordering or adding an entry means changing both arrays and the
         * switch cases together.
         */
        private String[] items = {"通知公告", "报修服务", "投诉建议", "服务明星", "一键拨号", "费用缴纳", "问卷调查", "公告信息"};
        private int[] resIds = {R.drawable.h1, R.drawable.h4, R.drawable.h3, R.drawable.h6, R.drawable.h5, R.drawable.h9, R.drawable.icon_wenjuandiaocha, R.drawable.icon_gongaoxinx};

        public LSServiceAdapter(Context context) {
            this.mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public LSServiceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = mLayoutInflater.inflate(R.layout.item_ls_service, viewGroup, false);
            return new LSServiceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(LSServiceViewHolder lsServiceViewHolder, final int position) {
            // position is captured as final inside the listener; this holds only because the list
            // is fixed and never has items inserted or moved.
            lsServiceViewHolder.icon.setImageResource(resIds[position]);
            lsServiceViewHolder.text.setText(items[position]);
            lsServiceViewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cases 1 to 3 first call Check1, while the other cases navigate directly.
                    switch (position) {
                        //通知公告
                        case 0:
                            Bundle bundle = new Bundle();
                            bundle.putString("title", "通知公告");
                            goToWithData(TZGGActivity.class, bundle);
                            break;
                        //报修服务
                        case 1:
                            // Check1 returns true once it has launched the profile-completion
                            // page, so the return stops the requested screen from opening as well.
                            if (Check1()) return;
                            Bundle repair = new Bundle();
                            repair.putString("title", "报修服务");
                            goToWithData(RepairActivity.class, repair);
                            break;
                        //投诉建议
                        case 2:
                            if (Check1()) return;
                            Bundle suggestion = new Bundle();
                            suggestion.putString("title", "投诉建议");
                            goToWithData(ComplainActivity.class, suggestion);
                            break;
                        //服务明星
                        case 3:
                            if (Check1()) return;
                            Bundle topPraise = new Bundle();
                            topPraise.putString("title", "服务明星");
                            goToWithData(ServiceStarActivity.class, topPraise);
                            break;
                        //便民电话
                        case 4:
                            Bundle phoneList = new Bundle();
                            phoneList.putString("title", "便民电话");
                            // The phone directory is a web page; its xmid comes from
                            // PreferenceManager rather than from user.xmid as in Check1.
                            phoneList.putString("url", "http://portal.example:8088//other/tellist.aspx?ukey=" + user.uid + "&xmid=" + PreferenceManager.getXMID(getActivity()));
                            goToWithData(DefaultWebViewActivity.class, phoneList);
                            break;
                        //费用缴纳
                        case 5:
                            Bundle billiing = new Bundle();
                            billiing.putString("title", "费用缴纳");
                            goToWithData(Payment5Activity.class, billiing);
                            break;
                        //问卷调查
                        case 6:
                            Bundle wenjuan = new Bundle();
                            wenjuan.putString("title", "问卷调查");
                            // The survey page receives only the user's uid as ukey.
                            wenjuan.putString("url", "http://portal.example:8088/Enquiry/default.aspx?ukey="+user.uid);
                            goToWithData(DefaultWebViewActivity.class, wenjuan);
                            break;
                        //公共信息
                        case 7:
                            Bundle publicInfo = new Bundle();
                            publicInfo.putString("title", "公共信息");
                            goToWithData(GGXXActivity.class, publicInfo);
                            break;
                        default:
                            break;
                    }

                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from items, so resIds must have at least as many entries or
            // onBindViewHolder will throw ArrayIndexOutOfBoundsException.
            return items.length;
        }
    }

    /**
     * Lists camera as index 0 and gallery as index 1. Both choices require Utils.isHasSDCard;
     * without a card, only a toast is shown.
     */
    private void pickPhotoDialog() {
        AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle("提示:").setItems(new String[]{"相机", "图库"},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Utils.isHasSDCard()) {
                            Toast.makeText(getActivity(), "未检测到存储卡...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (which == 0) {
                            mAvatarUtils.intentToCapture();
                        } else if (which == 1) {
                            mAvatarUtils.intentToGallery();
                        }
                    }
                }).setNegativeButton(R.string.cancel, null).create();
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to AvatarUtils, and the crop callback
        // is registered again on each call.
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(File cropPhotoFile, Intent data) {
                // A missing cropped file is treated as no image chosen, and the user is asked to
                // pick one.
                if (!cropPhotoFile.exists()) {
                    Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Uri uri = Uri.fromFile(cropPhotoFile);
                    Utils.getBitmapFromUri(uri, getContext());
                    // The cropped file is read into a base64 string and uploaded. Any exception
                    // along the way is only logged, and no upload is attempted.
                    String base64Img = Utils.fileToBase64(cropPhotoFile);
                    uploadAvatarFile(base64Img);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatarFile(String base64Img) {
        RequestParams params = new RequestParams();
        Log.e("项目id===》", user.xmid);
        Log.e("组织机构id===》", user.Org_ID);
        // The request body carries the organisation, name, phone and a remark, with the phone
        // falling back to uid when tel is empty.
        params.put("org_id", user.Org_ID);
        params.put("user_name", user.name);
        if (!TextUtils.isEmpty(user.tel)) {
            params.put("user_tel", user.tel);
        } else {
            params.put("user_tel", user.uid);
        }
        // Joins ldbh, unitid and roomid with hyphens; for example, values 5, 2 and 301 give
        // "5-2-301".
        params.put("remark", user.ldbh + "-" + user.unitid + "-" + user.roomid);
        // CR and LF are stripped so the base64 text is a single unbroken string inside the JSON
        // value.
        params.put("head_img", base64Img.replace("\r", "").replace("\n", ""));
        // Makes the parameters go out as a JSON body instead of form-encoded fields.
        params.setUseJsonStreamer(true);
        // ProgressResponseHandler shows the "正在上传..." progress text while the upload runs.
        AsyncHttpHelper.post("http://iot.example/s23/rest/guest_extra/v1/add_user", params, new ProgressResponseHandler(getActivity(), "正在上传...") {
            @Override
            public void onResponseString(String responseString) {
                if (getActivity() == null) return;
                try {
                    JSONObject response = new JSONObject(responseString);
                    // This service signals success with rst equal to "0", unlike the ad API, which
                    // uses code "1".
                    if (response.optString("rst").equals("0")) {
                        Toast.makeText(getActivity(), "提交成功...", Toast.LENGTH_LONG).show();
                    } else {
                        String message = response.optString("message");
                        Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, true);
    }

    //检测是否完善信息
    boolean Check1() {
        // The user is re-read from the database, so a completed profile takes effect without
        // recreating the fragment. STATE -1 opens the completion page for a result with request
        // code 2018, whose result lands in onActivityResult.
        if (User.getUserFromDb().STATE == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("title", "完善个人信息");
            bundle.putString("url", "http://portal.example:8088/Account/Complete.aspx?ukey=" + User.getUserFromDb().uid + "&xmid=" + User.getUserFromDb().xmid);
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, 2018);
            return true;
        } else return false;
    }
}

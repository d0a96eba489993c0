package com.android.tlkj.wuyou.ui.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import bean.DataResult;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.GGXX;
import com.android.tlkj.wuyou.data.model.HomeGoodBean;
import com.android.tlkj.wuyou.data.model.NewsHeader;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.ComplainActivity;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.HealthHousekeeperActivity;
import com.android.tlkj.wuyou.ui.activity.HomeActivity;
import com.android.tlkj.wuyou.ui.activity.MapWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.Payment5Activity;
import com.android.tlkj.wuyou.ui.activity.RepairActivity;
import com.android.tlkj.wuyou.ui.adapter.HomeGoodAdapter;
import com.android.tlkj.wuyou.ui.isnew.JiFenActivity;
import com.android.tlkj.wuyou.ui.isnew.TZGGActivity;
import com.android.tlkj.wuyou.ui.view.NoScrollGridView;
import com.android.tlkj.wuyou.ui.view.NoScrollListView;
import com.android.tlkj.wuyou.util.AvatarUtils;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.example.jack.jxshequ.DetailsActivity;
import com.example.jack.jxshequ.Home_Page;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;
import com.umeng.socialize.facebook.controller.utils.ToastUtil;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AtHomeFragment extends BaseFragment
        implements BaseSliderView.OnSliderClickListener, View.OnClickListener {

    private SliderLayout mSliderLayout;
    private WebView webView;
    private AvatarUtils mAvatarUtils;
    private SwipeRefreshLayout swipeRefreshLayout;
    private NewsAdapter newsAdapter;
    private NoScrollListView lvNews;
    private TextView tvEmpty;
    private User user;
    private ScrollView scrollView;

    private NoScrollGridView gvGoods;//推荐商品列表
    private TextView textView;
    private HomeGoodAdapter homeGoodAdapter;
    private boolean isXMID;
    private TextView notice, news, pay;
    private RelativeLayout yangLaoRl, jiaZhengRl;//养老和家政

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_at_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        webView = (WebView) view.findViewById(R.id.webview);
        scrollView = (ScrollView) view.findViewById(R.id.scview);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swly);
        lvNews = (NoScrollListView) view.findViewById(R.id.lv_news);
        gvGoods = (NoScrollGridView) view.findViewById(R.id.gv_goods);
        textView = (TextView) view.findViewById(R.id.push_notice_text);
        notice = (TextView) view.findViewById(R.id.notice);
        news = (TextView) view.findViewById(R.id.news);
        pay = (TextView) view.findViewById(R.id.pay);
        yangLaoRl = (RelativeLayout) view.findViewById(R.id.home_yanglao_btn);
        jiaZhengRl = (RelativeLayout) view.findViewById(R.id.home_jiazheng_btn);
        notice.setVisibility(View.GONE);
        news.setVisibility(View.GONE);
        pay.setVisibility(View.GONE);
        user = User.getUserFromDb();
        tvEmpty = Utils.hintView(getActivity(), "这里还什么都没有\n敬请期待~");

        newsAdapter = new NewsAdapter();
        lvNews.setAdapter(newsAdapter);
        initScrollView();
        initSwipe();
        if (getActivity().getPackageName().contains("tangcheng")) {
            // 定制版本的菜单文字
            LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.menu_complain);
            ((TextView) linearLayout.getChildAt(1)).setText("投诉反馈");
        }
        view.findViewById(R.id.menu_payment).setOnClickListener(this); //  报修服务
        view.findViewById(R.id.menu_complain).setOnClickListener(this); //  投诉建议
        view.findViewById(R.id.menu_notice).setOnClickListener(this); //  通知公告
        view.findViewById(R.id.menu_news).setOnClickListener(this);  //   健康资讯
        view.findViewById(R.id.menu_call).setOnClickListener(this);  //   一键拨号
        view.findViewById(R.id.menu_service_star).setOnClickListener(this); //  管理师
        view.findViewById(R.id.menu_industry).setOnClickListener(this);    //    积分商店
        view.findViewById(R.id.menu_video).setOnClickListener(this);     //   费用缴纳
        view.findViewById(R.id.push_notice).setOnClickListener(this);      //  跑马灯
        initHongdian();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initOrgID();
        initAdsInfo();
        getNotice();
        getGoods();
        mAvatarUtils = new AvatarUtils(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            initHongdian();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        initHongdian();
    }


    private void initOrgID() {
    }


    private void initHongdian() {
        Ion.with(this)
                .load("http://portal.example:8088/api/get_prompt.ashx?idx=0&ukey=" + user.uid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (e != null) {
                            e.printStackTrace();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") != 1) {
                                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                                return;
                            }

                            JSONObject prompt = (JSONObject) jsonObject.optJSONArray("result").get(0);

                            int unreadNotices = prompt.optInt("notice");  //未读通知公告
                            int unreadNews = prompt.optInt("news");   // 未读热点咨讯
                            int unreadPay = prompt.optInt("pay");   // 未读费用缴纳

                            if (unreadNotices > 0) {  //  未读通知公告
                                notice.setVisibility(View.VISIBLE);
                                notice.setText(String.valueOf(unreadNotices));
                            } else {
                                notice.setVisibility(View.GONE);
                            }
                            if (unreadNews > 0) {  //  未读热点咨讯
                                news.setVisibility(View.VISIBLE);
                                news.setText(String.valueOf(unreadNews));
                            } else {
                                news.setVisibility(View.GONE);
                            }

                            if (unreadPay > 0) {  //  未读费用缴纳
                                pay.setVisibility(View.VISIBLE);
                                pay.setText(String.valueOf(unreadPay));
                            } else {
                                pay.setVisibility(View.GONE);
                            }

                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    private void initSwipe() {
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        initAdsInfo();
                        getNotice();
                        getGoods();
                    }
                });
        gvGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((HomeActivity) getActivity()).putMallPrefs();
                SharedPreferences storedPreferences = getActivity().getSharedPreferences("uid", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = storedPreferences.edit();//获取编辑器
                editor.putString("uid", User.getUserFromDb().uid);
                editor.commit();//提交修改

                SharedPreferences urlPreferences = getActivity().getSharedPreferences("url", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = urlPreferences.edit();//获取编辑器
                ed.putString("url", "http://portal.example:8088/");
                ed.commit();//提交修改
                Bundle bundle = new Bundle();
                bundle.putString("id", String.valueOf(gList.get(position).getId()));
                goToWithData(DetailsActivity.class, bundle);
            }
        });
        yangLaoRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).putMallPrefs();
                goToWithData(Home_Page.class,null);
            }
        });
        jiaZhengRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).putMallPrefs();
                goToWithData(Home_Page.class,null);
            }
        });
    }

    private void initScrollView() {
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                return false;
            }
        });
    }

    private void initWebView() {
        // 禁用垂直滚动条
        webView.setVerticalScrollBarEnabled(false);
        // 禁用水平滚动条
        webView.setHorizontalScrollBarEnabled(false);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setWebChromeClient(new WebChromeClient() {
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); // 打电话
                    startActivity(intent);
                } else if (url.toLowerCase().startsWith("http://cmbt.cn/app/")) {  // 打开招商银行APP
                    Intent cmbIntent = getActivity().getPackageManager().getLaunchIntentForPackage("cmb.pb");
                    if (cmbIntent != null) {
                        startActivity(cmbIntent);
                    } else {  //沒有安裝
                        new android.app.AlertDialog.Builder(getActivity())
                                .setMessage("您的手机并未安装招商银行APP，是否下载？")
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 跳转到下载页
                                        Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://t.cmbchina.com/life"));
                                        startActivity(viewIntent);
                                    }
                                })
                                .show();
                    }
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    goToWithData(MapWebViewActivity.class, bundle);
                }
                return true;
            }
        });
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        String url = slider.getBundle().getString("url");
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String title = slider.getBundle().getString("title");

        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        goToWithData(DefaultWebViewActivity.class, bundle);
    }

    private void getNotice() {
        RequestParams params = new RequestParams();
        if (User.getUserFromDb() == null)
            return;
        params.put("ukey", user.uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", "0");
        params.put("endindex", "10");
        params.put("type", "2");
        AsyncHttpHelper.post("api/get_notice.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Log.d("PollingService", "onFailure" + responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("PollingService", "onSuccess" + responseString);

                    NewsHeader.NewsHeaderResult newsHeaderResult =
                            GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                    if (newsHeaderResult != null) {
                        if (!newsHeaderResult.isValid())
                            return;
                        int size = newsHeaderResult.list.size();
                        if (size == 0) return;

                        NewsHeader resultNewsHeader = newsHeaderResult.list.get(0);
                        textView.setText(resultNewsHeader.title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void initAdsInfo() {
        AsyncHttpHelper.get("api/get_ads.ashx?type=1&ukey=" + user.uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                if (responseString!=null){
                    Log.e("轮播图数据===》",responseString);
                }
                mSliderLayout.removeAllSliders();

                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.optString("code").equals("1")) {
                        final JSONArray jsonArray = jsonObject.optJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject ad = jsonArray.getJSONObject(i);
                            TextSliderView textSliderView = null;
                            textSliderView = new TextSliderView(getActivity());

                            textSliderView.image(ad.optString("picurl"))
                                    .description(ad.optString("title"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            String url = slider.getBundle().getString("url");
                                            if (TextUtils.isEmpty(url)) {
                                                return;
                                            }
                                            String title = slider.getBundle().getString("title");

                                            Bundle bundle = new Bundle();
                                            bundle.putString("title", title);
                                            bundle.putString("url", url);
                                            goToWithData(DefaultWebViewActivity.class, bundle);
                                        }
                                    }).bundle(new Bundle());

                            textSliderView.getBundle()
                                    .putString("url", ad.optString("url") + "?telephoneNo=" + user.uid);
                            textSliderView.getBundle().putString("title", ad.optString("title"));


                            mSliderLayout.addSlider(textSliderView);
                        }
                        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                        if (jsonArray.length() <= 1) {
                            mSliderLayout.stopAutoCycle();
                        }


                    } else {
                        Toast.makeText(getActivity(), "" + jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getGoods() {
        homeGoodAdapter = new HomeGoodAdapter(getActivity());
        gvGoods.setAdapter(homeGoodAdapter);
        homeGoodAdapter.notifyDataSetChanged();
        Map<String, String> map = new HashMap<>();
        map.put("ukey", User.getUserFromDb().uid);
        map.put("rec", "8");
        startRequestTask("http://portal.example:8088/api/mall/get_Goods.ashx", map, goodCallback);
    }

    private FutureCallback<String> goodCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String responseString) {
            if (responseString != null) {
                Log.e("推荐商品结果===》", responseString);
            }
            loadingDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                ToastUtil.showToast(getActivity(), getString(R.string.failed_to_get_the_data));
                return;
            }
            if (responseString == null) {
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }
            // 先校验返回内容是否为合法的 JSON
            try {
                JSONObject jsonObject = new JSONObject(responseString);

            } catch (JSONException e1) {
                e1.printStackTrace();
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }

            DataResult<HomeGoodBean> result = new Gson().fromJson(
                    responseString,
                    new TypeToken<DataResult<HomeGoodBean>>() {
                    }.getType());
            if (result == null) {
                ToastUtil.showToast(getActivity(), getString(R.string.temporarily_no_data));
                return;
            }
            if (result.getCode() != 1) {
                ToastUtil.showToast(getActivity(), result.getMessage());
                return;
            }

            gList.clear();
            gList.addAll(result.getResult());

            homeGoodAdapter.setData(gList);

        }


    };


    List<GGXX> ggxxes = new ArrayList<>();
    private List<HomeGoodBean> gList = new ArrayList<HomeGoodBean>();

    private void getNews() {
        lvNews.removeFooterView(tvEmpty);
        Ion
                .with(this)
                .load("http://portal.example:8088/api/get_news.ashx")
                .addQuery("ukey", user.uid)
                .addQuery("startindex", "0")
                .addQuery("endindex", "3")
                .addQuery("type", "d71f1e35-491e-4ad4-b714-5ad826347212")
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        if (result != null) {
                            Log.e("首页新闻列表===》", result);
                        }
                        if (e != null) {
                            Toast.makeText(mContext, "暂无数据...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            if (jsonObject.optInt("code") == 1) {
                                ggxxes.clear();
                                newsAdapter.notifyDataSetChanged();
                                JSONArray jsonArray = jsonObject.optJSONArray("result");


                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject newsJson = (JSONObject) jsonArray.get(i);
                                    GGXX ggxx = new GGXX();
                                    ggxx.title = (newsJson.optString("title"));
                                    ggxx.content = (newsJson.optString("content"));
                                    ggxx.modtime = (newsJson.optString("modtime"));
                                    ggxx.photo = (newsJson.optString("photo"));
                                    ggxx.gxxtid = (newsJson.optInt("gxxtid"));
                                    ggxxes.add(ggxx);
                                }
                                if (ggxxes.size() == 0) {
                                    if (lvNews.getFooterViewsCount() == 1)
                                        lvNews.addFooterView(tvEmpty);
                                } else {
                                    lvNews.removeFooterView(tvEmpty);
                                }
                                newsAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }

    private void intentTo(Class<?> activityClass, String title) {
        intentTo(activityClass, title, null);
    }

    /**
     * 根据传入的class跳转Activity
     *
     * @param activityClass
     * @param title
     * @param url
     */
    private void intentTo(Class<?> activityClass, String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        if (!TextUtils.isEmpty(url))
            bundle.putString("url", url);
        goToWithData(activityClass, bundle);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_payment: //  报修服务
                if(Check1()) return;
                intentTo(RepairActivity.class, "报修服务");
                break;
            case R.id.menu_complain:  //  投诉建议
                if(Check1()) return;
                intentTo(ComplainActivity.class, "投诉建议");
                break;
            case R.id.menu_news:  //   健康资讯
                Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                intent.putExtra("url", "http://health.example");
                intent.putExtra("title", "健康资讯");
                startActivity(intent);
                break;
            case R.id.menu_call:  //   一键拨号
                intentTo(DefaultWebViewActivity.class, "一键拨号",
                        "http://portal.example:8088/Other/TelList.aspx?ukey=" + user.uid);
                break;
            case R.id.menu_service_star:  //  管理师
                if(Check1()) return;
                intentTo(HealthHousekeeperActivity.class, "管理师");
                break;
            case R.id.menu_industry:   // 积分商店
                if(Check1()) return;
                intentTo(JiFenActivity.class, getString(R.string.score_store_label_txt));
                break;
            case R.id.menu_video:  //  费用缴纳
                if(Check1()) return;
                intentTo(Payment5Activity.class, "费用缴纳");
                break;
            case R.id.menu_notice:  //   通知公告
                intentTo(TZGGActivity.class, "通知公告");
                break;
            case R.id.push_notice:
                intentTo(TZGGActivity.class, "通知公告");
                break;
        }
    }


    private void pickPhotoDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle("提醒：")
                .setItems(new String[]{"相机", "图库"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (!Utils.isHasSDCard()) {
                            Toast.makeText(getActivity(), "未检测到存储卡...", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (which == 0) { // 相机
                            mAvatarUtils.intentToCapture();
                        } else if (which == 1) {  // 图库
                            mAvatarUtils.intentToGallery();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create()
                .show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAvatarUtils.handleActivityResult(requestCode, resultCode, data);
        mAvatarUtils.setCropImageCallback(new AvatarUtils.CropImageCallback() {
            @Override
            public void onCropImage(File cropPhotoFile, Intent data) {  // 裁剪图片之后的返回
                if (!cropPhotoFile.exists()) {  // 裁剪后文件不存在
                    Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    Uri uri = Uri.fromFile(cropPhotoFile);
                    Utils.getBitmapFromUri(uri, getContext());
                    String base64string = Utils.fileToBase64(cropPhotoFile);
                    uploadAvatarFile(base64string);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void uploadAvatarFile(String base64String) {
        RequestParams params = new RequestParams();
        Log.e("项目id===》", user.xmid);
        Log.e("组织机构id===》", user.Org_ID);
        params.put("org_id", user.Org_ID);
        params.put("user_name", user.name);
        if (!TextUtils.isEmpty(user.tel)) {
            params.put("user_tel", user.tel);
        }else {
            params.put("user_tel", user.uid);

        }
        params.put("remark", user.ldbh + "-" + user.unitid + "-" + user.roomid);
        params.put("head_img", base64String.replace("\r", "").replace("\n", ""));
        params.setUseJsonStreamer(true);
        AsyncHttpHelper.post("http://iot.example/s23/rest/guest_extra/v1/add_user", params,
                new ProgressResponseHandler(getActivity(), "正在上传...") {
                    @Override
                    public void onResponseString(String responseString) {
                        try {
                            JSONObject jsonObject = new JSONObject(responseString);
                            if (jsonObject.optString("rst").equals("0")) {
                                Toast.makeText(getActivity(), "提交成功...", Toast.LENGTH_LONG).show();
                            } else {
                                String message = jsonObject.optString("message");
                                Toast.makeText(getActivity(), "" + message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);

    }


    class NewsAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return AtHomeFragment.this.ggxxes.size();
        }

        @Override
        public Object getItem(int position) {
            return AtHomeFragment.this.ggxxes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_home_news, null);
                holder = new ViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.iv_image);
                holder.title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.content = (TextView) convertView.findViewById(R.id.tv_content);
                holder.time = (TextView) convertView.findViewById(R.id.tv_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final GGXX ggxx = ggxxes.get(position);

            // modtime 形如 /Date(毫秒数)/，截取其中的毫秒数
            Date date = new Date(Long.parseLong(ggxx.modtime.substring(6, 19)));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss");
            String timestr = sdf.format(date);
            holder.time.setText(timestr);
            holder.title.setText(ggxx.title);
            holder.content.setText(Html.fromHtml(ggxx.content).toString().trim());
            if (TextUtils.isEmpty(ggxx.photo))
                ggxx.photo = "http://portal.example:8088/";
            Picasso.with(mContext).load(ggxx.photo)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .resize(200, 200)
                    .centerCrop()
                    .into(holder.img);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "热点资讯");
                    bundle.putString("url", "http://portal.example:8088/News/view.aspx?id=" + ggxx.gxxtid);
                    goToWithData(DefaultWebViewActivity.class, bundle);
                }
            });

            return convertView;
        }

        class ViewHolder {
            ImageView img;
            TextView title;
            TextView content;
            TextView time;
        }
    }

    public TextView getMessgeNumTev() {
        return (TextView) getView().findViewById(R.id.push_notice_text);
    }
    boolean Check1() {
        if (user.STATE == -1) {
            Bundle bundle = new Bundle();
            bundle.putString("url", "http://portal.example:8088/Account/Complete.aspx?ukey=" + user.uid + "&xmid=" + user.xmid);
            bundle.putString("title", "完善个人信息");
            goToWithDataForResult(DefaultWebViewActivity.class, bundle, 2018);
            return true;
        } else {
            return false;
        }

    }

}

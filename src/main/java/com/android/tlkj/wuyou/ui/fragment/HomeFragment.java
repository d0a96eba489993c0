/*
 * Builds the home screen from three independent server calls: a short news list, a single notice
 * and a set of ad slides. When the host activity is created it shows a progress container, adds a
 * header view to the ListView, then starts the three requests. The first news item fills the
 * header card and the remaining items go into a HomeAdapter. The notice fills a TextView, and each
 * ad becomes a TextSliderView in the SliderLayout. Every callback stops early once the fragment
 * has no activity. The responses may arrive in any order because each one writes to different
 * views.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.NewsHeader;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.MessageItemActivity;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment {
    private ListView mListView;
    /**
     * Inflated row added above the list; its header1 and header2 children get their text, image
     * and click handlers only when the news request succeeds.
     */
    private View headerView;
    /**
     * Made visible in onActivityCreated and hidden once the news request first succeeds or fails.
     */
    private View progressContainer;

    /**
     * Receives one slide per ad returned by initAdsInfo.
     */
    SliderLayout mSliderLayout;
    /**
     * Shows the first notice; it stays unset when the notice list is empty or invalid.
     */
    private TextView mTextView;

    public HomeFragment() {
        // Required empty public constructor
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    /**
     * getView() is usable here because onCreateView has already returned the layout. initListView
     * must run before fillDataFromNet, since that callback writes into headerView and mListView.
     */
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.progressContainer = getView().findViewById(R.id.progress_container);
        this.progressContainer.setVisibility(View.VISIBLE);
        mSliderLayout = (SliderLayout) getView().findViewById(R.id.slider);
        mTextView = (TextView) getView().findViewById(R.id.notice);
        initListView();
        fillDataFromNet();
        fillHeaderDataFromNet();
        initAdsInfo();
    }

    private void initListView() {
        mListView = (ListView) getView().findViewById(R.id.list_view);
        this.headerView = getActivity().getLayoutInflater().inflate(R.layout.view_home_listheader, null);
        // The header is added here while the list has no adapter; on older platform versions
        // addHeaderView must come before setAdapter.
        mListView.addHeaderView(this.headerView);
    }

    private void initAdsInfo() {
        // Ad type 3 is requested with the stored user's uid as ukey in the query string; no body
        // parameters are sent.
        AsyncHttpHelper.get("api/get_ads.ashx?type=3&ukey="+User.getUserFromDb().uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // The response can arrive after the fragment is detached, and it then has no
                // Context for views or toasts.
                if (getActivity() == null) return;
                try {
                    JSONObject object = new JSONObject(responseString);
                    // A code of "1" is success; any other code shows the server's message, with ""
                    // + turning a missing value into a string.
                    if (object.optString("code").equals("1")) {
                        JSONArray result = object.optJSONArray("result");
                        // Each element of "result" becomes one slide, added in array order.
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject jsonObject = result.getJSONObject(i);
                            TextSliderView textSliderView = new TextSliderView(getActivity());
                            textSliderView
                                    .image(jsonObject.optString("picurl"))
                                    .description(jsonObject.optString("title"))
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                        @Override
                                        public void onSliderClick(BaseSliderView slider) {
                                            // The link and title are read from the slider's bundle
                                            // at click time, not from the captured JSON. An empty
                                            // link makes the click do nothing.
                                            String url = slider.getBundle().getString("url");
                                            if (TextUtils.isEmpty(url))
                                                return;
                                            String title = slider.getBundle().getString("title");
                                            Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                                            intent.putExtra("url", url);
                                            intent.putExtra("title", title);
                                            startActivity(intent);
                                        }
                                    });
                            //add your extra information
                            textSliderView.bundle(new Bundle());
                            // The user's uid is appended as a query parameter, e.g. "page.aspx"
                            // becomes "page.aspx?telephoneNo=<uid>".
                            textSliderView.getBundle().putString("url", jsonObject.optString("url")+"?telephoneNo="+User.getUserFromDb().uid);
                            textSliderView.getBundle().putString("title", jsonObject.optString("title"));

                            mSliderLayout.addSlider(textSliderView);
                        }
                        // The indicator and animation are set once, after all slides have been
                        // added.
                        mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                        mSliderLayout.setCustomAnimation(new DescriptionAnimation());
                    } else {
                        Toast.makeText(getActivity(), "" + object.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks for news type 1 in the index window 0 to 5 for the current user and project id. Public,
     * so it can be called again; each success replaces the list adapter.
     */
    public void fillDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("startindex", "0");
        params.put("endindex", "5");
        params.put("type", "1");
        params.put("xmid", PreferenceManager.getXMID(getActivity()));

        AsyncHttpHelper.post("api/get_news.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                if (getActivity() == null) return;
                Log.d("HomeFragment", "fillDataFromNet=" + responseString);
                News.NewsResult result = GsonUtils.fromJson(responseString, News.NewsResult.class);
                if (result != null) {
                    if (!result.isValid()) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    } else {
                        // The spinner is hidden only before the first adapter is set; later calls
                        // leave its state unchanged.
                        if (mListView.getAdapter() == null && (progressContainer.getVisibility() == View.VISIBLE)) {
                            progressContainer.setVisibility(View.GONE);
                        }
                        // With no items the header and list stay blank; the spinner has already
                        // been hidden above.
                        if (result.list.size() == 0)
                            return;

                        // The first item drives the header card and is removed before the adapter
                        // is built. For a 5-item response, the header shows item 0 and the list
                        // shows the other 4.
                        final News news = result.list.get(0);
                        ((TextView) headerView.findViewById(R.id.header1text)).setText(news.title + "\n" + news.content);
                        ImageView imageView = (ImageView) headerView.findViewById(R.id.header1image2);
                        // The photo path is appended to the fixed portal host, cropped to fill
                        // 329x140, and shows a placeholder while loading.
                        Picasso.with(getActivity()).load("http://portal.example:8088/" + news.photo).resize(329, 140).centerCrop().placeholder(R.drawable.wenhuapic).into(imageView);
                        headerView.findViewById(R.id.header1).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                                intent.putExtra("url", "http://portal.example:8088/" + news.newsurl);
                                intent.putExtra("title", "传统文化活动");
                                startActivity(intent);
                            }
                        });
                        // The second header card always opens the same fixed page, whatever the
                        // response holds.
                        headerView.findViewById(R.id.header2).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                                intent.putExtra("url", "http://portal.example:8088/GXXT/Default.aspx");
                                intent.putExtra("title", "传统文化学堂");

                                startActivity(intent);
                            }
                        });

                        // News has no equals override, so this removes exactly the header item by
                        // identity.
                        result.list.remove(news);
                        // A new adapter is built on every successful call rather than updating an
                        // existing one.
                        HomeAdapter adapter = new HomeAdapter(getActivity(), result.list);
                        mListView.setAdapter(adapter);
                    }

                }
            }

            @Override
            public void onResponseFailure(String responseString) {
                if (getActivity() == null) return;
                // The failure path hides the spinner under the same first-load condition as the
                // success path.
                if (mListView.getAdapter() == null && (progressContainer.getVisibility() == View.VISIBLE)) {
                    progressContainer.setVisibility(View.GONE);
                }
                Toast.makeText(getActivity(), "请检查网络连接...", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Asks for notices of type 2 in the window 0 to 1 and shows only the first one.
     */
    private void fillHeaderDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", "0");
        params.put("endindex", "1");
        params.put("type", "2");

        AsyncHttpHelper.post("api/get_notice.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                if (getActivity() == null) return;
                Log.d("HomeFragment", "fillHeaderDataFromNet=" + responseString);
                final NewsHeader.NewsHeaderResult result = GsonUtils.fromJson(responseString, NewsHeader.NewsHeaderResult.class);
                if (result != null) {
                    if (!result.isValid()) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    } else {
                        int size = result.list.size();
                        if (size == 0)
                            return;
                        // The title and content are joined by two tab characters on one line.
                        mTextView.setText(result.list.get(0).title + "\t\t" + result.list.get(0).content);
                        mTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent itemViewerIntent = new Intent(getActivity(), MessageItemActivity.class);
                                Bundle bundle = new Bundle();
                                // The notice object is passed whole as a Serializable extra under
                                // "messageitem", so the target screen needs no second request.
                                bundle.putSerializable("messageitem", result.list.get(0));
                                itemViewerIntent.putExtra("title","详情");
                                itemViewerIntent.putExtras(bundle);
                                startActivity(itemViewerIntent);
                            }
                        });
                    }

                }
            }
        });
    }


    /**
     * Caches a row's image and text views so recycled rows skip findViewById.
     */
    class Holder {
        TextView textView;
        ImageView imageView;
    }

    /**
     * Binds the News items from fillDataFromNet, after the header item has been removed, to
     * item_list_home rows; mList and mInflater come from BaseListAdapter.
     */
    public class HomeAdapter extends BaseListAdapter {
        public HomeAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // A new row is inflated and tagged with its Holder; a recycled row reuses the Holder
            // stored in its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_home, null);
                holder = new Holder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.image);
                holder.textView = (TextView) convertView.findViewById(R.id.textview);
                convertView.setTag(holder);
            } else
                holder = (Holder) convertView.getTag();

            final News news = (News) mList.get(position);
            // List thumbnails use the same host prefix as the header, cropped to 172x122 with
            // their own placeholder.
            Picasso.with(getActivity()).load("http://portal.example:8088/" + news.photo).resize(172, 122).centerCrop().placeholder(R.drawable.indextest1).into(holder.imageView);
            holder.textView.setText(news.title + "\n" + news.content);

            // The listener is replaced on every bind, so a recycled row opens the page of the item
            // it now shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DefaultWebViewActivity.class);
                    intent.putExtra("url", "http://portal.example:8088/" + news.newsurl);
                    intent.putExtra("title", "传统文化活动");
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Gson fills these fields by JSON key name; every field is a String.
     */
    public class News implements Serializable {
        public String title;
        public String photo;
        public String content;
        public String newsurl;
        public String xmid;
        public String newsgroup;
        public String newsid;
        public String source;
        public String modtime;
        public String author;

        /**
         * Maps the response's "result" array to list; isValid and message come from BaseModel.
         */
        public class NewsResult extends BaseModel {
            @SerializedName("result")
            public List<News> list;
        }
    }

}

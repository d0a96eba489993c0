/*
 * Fetches the current user's submitted complaints and suggestions from the server when the hosting
 * activity is created, and shows them in a list. onActivityCreated builds the empty-data hint and
 * then calls initViews, which sends an asynchronous Ion request carrying the user's uid. The
 * callback parses the JSON reply into Complain objects and installs an anonymous BaseAdapter that
 * closes over that final list. Each row shows a type label, the title, the content, a formatted
 * submission time, either the reply or a pending marker, and a thumbnail. Tapping a row opens a
 * web page for that entry's suggestid.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.Complain;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.fragment.BaseFragment;
import com.android.tlkj.wuyou.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComplainListFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_complainlist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initViews runs, because the request callback adds this view as a list
        // footer when no entries come back.
        emptyHintView = Utils.hintView(getActivity(), "暂无相关数据...");
        initViews();
    }

    /**
     * Hint row shown as the list's only content when the server returns no entries.
     */
    TextView emptyHintView;
    private void initViews() {
        // getView() is non-null here because onCreateView has already returned the inflated
        // layout.
        listView = (ListView) getView().findViewById(R.id.listview);
        // One request asks for indexes 0 to 999, so every entry in that range arrives in a single
        // page with no paging. ukey is the uid of the user read from the local database.
        Ion.with(getActivity()).load("http://server.example:8088/api/get_suggests.ashx")
                .addQuery("startindex", "0").addQuery("endindex", "999").addQuery("ukey", User.getUserFromDb().uid).asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // If the fragment was detached before the reply arrived, getActivity() is null and
                // the toasts and inflation below could not run, so the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                // On a transport failure the list gets no adapter and only a toast is shown.
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "网络错误...", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A code of 1 means success. A missing "result" array is treated as an empty
                    // list through the loop guard.
                    if (jsonObject.optInt("code") == 1) {
                        final List<com.android.tlkj.wuyou.data.model.Complain> complainList = new ArrayList<com.android.tlkj.wuyou.data.model.Complain>();
                        JSONArray jsonArray = jsonObject.optJSONArray("result");
                        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                            JSONObject entry = (JSONObject) jsonArray.get(i);
                            com.android.tlkj.wuyou.data.model.Complain complain = new com.android.tlkj.wuyou.data.model.Complain();
                            // optString yields "" and optInt yields 0 for absent keys, so an entry
                            // without typeid is shown as a suggestion.
                            complain.title = entry.optString("title");
                            complain.suggestid = entry.optInt("suggestid");
                            complain.content = entry.optString("content");
                            complain.typeid = entry.optInt("typeid");
                            complain.answer = entry.optString("answer");
                            complain.tjsj = entry.optString("tjsj");
                            complain.pic = entry.optString("pic");
                            complainList.add(complain);
                        }
                        // Added before setAdapter, which older ListView versions require for
                        // footers. With zero entries the hint is the only visible row.
                        if (complainList.size() == 0 ) {
                            listView.addFooterView(emptyHintView);
                        }
                        // Each successful reply installs a new adapter over its own final list
                        // instead of updating a shared one.
                        listView.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return complainList.size();
                            }

                            @Override
                            public Object getItem(int position) {
                                return complainList.get(position);
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                ViewHolder viewHolder;
                                // Recycled rows reuse the child views cached in their tag, so
                                // findViewById runs only when a row is first inflated.
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_complain, null);
                                    viewHolder = new ViewHolder();
                                    viewHolder.img = (ImageView) convertView.findViewById(R.id.img);
                                    viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                                    viewHolder.type = (TextView) convertView.findViewById(R.id.type);
                                    viewHolder.time = (TextView) convertView.findViewById(R.id.time);
                                    viewHolder.content = (TextView) convertView.findViewById(R.id.content);
                                    viewHolder.weichuli = (TextView) convertView.findViewById(R.id.weichuli);
                                    viewHolder.answer = (TextView) convertView.findViewById(R.id.answer);
                                    viewHolder.answertime = (TextView) convertView.findViewById(R.id.answertime);
                                    viewHolder.chuli = convertView.findViewById(R.id.chuli);
                                    convertView.setTag(viewHolder);
                                } else {
                                    viewHolder = (ViewHolder) convertView.getTag();
                                }

                                // Final so that the click listener below captures this row's
                                // entry.
                                final Complain complain = complainList.get(position);
                                // typeid 1 gives a red complaint label. Any other value, 0
                                // included, gives a teal suggestion label.
                                if (complain.typeid == 1) {
                                    viewHolder.type.setText("投诉");
                                    viewHolder.type.setBackgroundColor(Color.parseColor("#EB252A"));
                                } else {
                                    viewHolder.type.setText("建议");
                                    viewHolder.type.setBackgroundColor(Color.parseColor("#20DECE"));
                                }
                                viewHolder.title.setText(complain.title);
                                viewHolder.content.setText(complain.content);
                                // the millisecond timestamp sits at characters 6 to 19 of tjsj
                                Date date = new Date(Long.parseLong(complain.tjsj.substring(6, 19)));
                                // The time is formatted as year, month, day and then
                                // hours:minutes:seconds, in the device's default time zone.
                                viewHolder.time.setText(new SimpleDateFormat("yyyy年MM月dd日HH:mm:ss").format(date));

                                // A non-empty answer marks the entry as handled: the reply block
                                // is shown, the pending marker is hidden and the label turns gray.
                                if (!TextUtils.isEmpty(complain.answer)) {
                                    viewHolder.chuli.setVisibility(View.VISIBLE);
                                    viewHolder.weichuli.setVisibility(View.GONE);
                                    viewHolder.answer.setText("回复：" + complain.answer);
                                    viewHolder.answertime.setText(complain.answer);
                                    viewHolder.type.setBackgroundColor(Color.GRAY);
                                } else {
                                    // Visibility and label color are reset explicitly, because a
                                    // recycled row may still carry the gray, handled state of an
                                    // earlier entry.
                                    viewHolder.chuli.setVisibility(View.GONE);
                                    viewHolder.weichuli.setVisibility(View.VISIBLE);
                                    if (complain.typeid == 1) {
                                        viewHolder.type.setBackgroundColor(Color.parseColor("#EB252A"));
                                    } else {
                                        viewHolder.type.setBackgroundColor(Color.parseColor("#20DECE"));
                                    }
                                }

                                // Picasso rejects an empty path, so a missing picture is replaced
                                // with the server's base address. The model is changed in place,
                                // so later binds of this row skip the check.
                                if (TextUtils.isEmpty(complain.pic)) {
                                    complain.pic = "http://server.example:8088/";
                                }

                                // The launcher icon is shown while the image loads and also if
                                // loading fails. The image is scaled to 200×200.
                                Picasso.with(getActivity()).load(complain.pic).placeholder(R.drawable.ic_launcher).error(R.drawable.ic_launcher).resize(200, 200).into(viewHolder.img);
                                // The listener is replaced on every bind, so a recycled row always
                                // opens the entry it currently shows.
                                convertView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The web view gets a fixed page title and a URL built
                                        // from this entry's suggestid.
                                        startActivity(new Intent(getActivity(), DefaultWebViewActivity.class).putExtra("title", "处理反馈").putExtra("url", "http://server.example:8088/suggestion/view.aspx?id=" + complain.suggestid));
                                    }
                                });
                                return convertView;
                            }

                            // Caches a row's child views. chuli is a plain View because it is only
                            // shown or hidden.
                            class ViewHolder {
                                ImageView img;
                                TextView title;
                                TextView time;
                                TextView type;
                                TextView weichuli;
                                View chuli;
                                TextView content;
                                TextView answer;
                                TextView answertime;
                            }
                        });
                    } else {
                        // For any code other than 1, the server's "message" text is shown and no
                        // adapter is set.
                        Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException ex) {
                    // Unparseable JSON is only logged, and the list stays empty.
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Assigned in initViews before the request starts, so the callback can always reach it.
     */
    ListView listView;
}

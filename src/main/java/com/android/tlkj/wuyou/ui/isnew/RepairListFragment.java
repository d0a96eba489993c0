/*
 * Fetches the current user's repair requests once, when the fragment's activity is created, and
 * lists them with a status badge, thumbnail and text. The response is parsed into Repair objects
 * held only by the anonymous adapter. Tapping a row opens that request's detail page in the in-app
 * web view. An empty result shows a hint footer, and a non-success code shows the server's message
 * as a toast.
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
import com.android.tlkj.wuyou.data.model.Repair;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.fragment.BaseFragment;
import com.android.tlkj.wuyou.util.Utils;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairListFragment extends BaseFragment {

    ListView listView;

    TextView emptyHintView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_complainlist, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Created before initViews so the async callback can add it as a footer when the result is
        // empty.
        emptyHintView = Utils.hintView(getActivity(), "暂无相关数据...");

        initViews();
    }


    /**
     * Issues a query-string request for indices 0 through 999 with the user's uid, so at most that
     * window is asked for and there is no paging. Each call builds a new adapter, replacing any
     * previous one.
     */
    private void initViews() {
        listView = (ListView) getView().findViewById(R.id.listview);

        Ion.with(getActivity())
                .load("http://repair-portal.example:8088/api/get_repairlist.ashx")
                .addQuery("startindex", "0")
                .addQuery("endindex", "999")
                .addQuery("ukey", User.getUserFromDb().uid)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // The callback may run after the fragment is detached; with no activity
                        // there is no context for toasts or inflation, so it stops early.
                        if (getActivity() == null) {
                            return;
                        }
                        if (e != null) {
                            e.printStackTrace();

                            Toast.makeText(getActivity(), "网络错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing or non-numeric code reads as 0 and falls through to the
                            // message toast.
                            if (jsonObject.optInt("code") == 1) {
                                final List<Repair> repairList = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.optJSONArray("result");

                                // A missing "result" array gives a null jsonArray, which the loop
                                // condition treats as an empty list instead of throwing.
                                for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                    JSONObject entry = (JSONObject) jsonArray.get(i);
                                    Repair repair = new Repair();

                                    repair.bxbs_str = entry.optString("bxbs_str");

                                    repair.bxjs = entry.optString("bxjs");
                                    repair.bxnr = entry.optString("bxnr");

                                    // optInt yields 0 for a missing state, which the adapter shows
                                    // as the first status.
                                    repair.state = entry.optInt("state");
                                    repair.bxdid = entry.optInt("bxdid");

                                    repair.photo = entry.optString("photo");

                                    repairList.add(repair);
                                }

                                // The footer is added only when the list is empty; the adapter is
                                // still set so the ListView displays the footer.
                                if (repairList.size() == 0) {
                                    listView.addFooterView(emptyHintView);
                                }

                                listView.setAdapter(new BaseAdapter() {
                                    @Override
                                    public int getCount() {
                                        return repairList.size();
                                    }

                                    @Override
                                    public Object getItem(int position) {
                                        return repairList.get(position);
                                    }

                                    @Override
                                    public long getItemId(int position) {
                                        return position;
                                    }

                                    // Standard holder reuse. The separator, pending and handled
                                    // views are hidden on every bind, so recycled rows never show
                                    // them.
                                    @Override
                                    public View getView(int position, View convertView, ViewGroup parent) {
                                        ViewHolder viewHolder;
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
                                            viewHolder.fengexian = convertView.findViewById(R.id.fengexian);
                                            convertView.setTag(viewHolder);
                                        } else {
                                            viewHolder = (ViewHolder) convertView.getTag();
                                        }

                                        viewHolder.fengexian.setVisibility(View.GONE);
                                        viewHolder.weichuli.setVisibility(View.GONE);
                                        viewHolder.chuli.setVisibility(View.GONE);

                                        final Repair repair = repairList.get(position);

                                        // States 0 to 3 map to a label and badge colour, and
                                        // states 2 and 3 share gray. Any other value sets neither,
                                        // so a recycled row keeps the previous label.
                                        if (repair.state == 0) {
                                            viewHolder.type.setText("处理中");
                                            viewHolder.type.setBackgroundColor(Color.parseColor("#EB252A"));
                                        } else if (repair.state == 1) {
                                            viewHolder.type.setText("已派工");
                                            viewHolder.type.setBackgroundColor(Color.parseColor("#64D2CA"));
                                        } else if (repair.state == 2) {
                                            viewHolder.type.setText("已处理");
                                            viewHolder.type.setBackgroundColor(Color.GRAY);
                                        } else if (repair.state == 3) {
                                            viewHolder.type.setText("已完成");
                                            viewHolder.type.setBackgroundColor(Color.GRAY);
                                        }

                                        viewHolder.title.setText(repair.bxjs);
                                        viewHolder.content.setText(repair.bxnr);
                                        viewHolder.time.setText(repair.bxbs_str);
                                        // Bottom padding is reapplied on each bind, keeping
                                        // recycled rows consistent.
                                        viewHolder.time.setPadding(0, 0, 0, 20);

                                        // An empty photo is replaced in the Repair object itself
                                        // with the service's root address, so later binds skip
                                        // this branch. Picasso then falls back to the error icon
                                        // if that address is not an image.
                                        if (TextUtils.isEmpty(repair.photo)) {
                                            repair.photo = "http://repair-portal.example:8088/";
                                        }

                                        // Loads asynchronously into the recycled ImageView,
                                        // showing the launcher icon while loading and on failure,
                                        // scaled to 200 by 200 pixels.
                                        Picasso.with(getActivity())
                                                .load(repair.photo)
                                                .placeholder(R.drawable.ic_launcher)
                                                .error(R.drawable.ic_launcher)
                                                .resize(200, 200)
                                                .into(viewHolder.img);

                                        // A new listener is attached on every bind and captures
                                        // this row's repair, so a recycled view always opens the
                                        // record now shown. The record's bxdid forms the id in the
                                        // detail page's query string.
                                        convertView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                startActivity(new Intent(getActivity(), DefaultWebViewActivity.class)
                                                        .putExtra("title", "报修记录")
                                                        .putExtra("url", "http://repair-portal.example:8088/Repair/view.aspx?id=" + repair.bxdid));


                                            }
                                        });

                                        return convertView;
                                    }


                                    class ViewHolder {

                                        TextView answer, answertime, weichuli;

                                        TextView type;
                                        TextView title, content, time;
                                        ImageView img;
                                        View fengexian, chuli;
                                    }

                                });
                            } else {
                                // Non-success responses surface the server's message field; an
                                // absent message gives an empty toast.
                                Toast.makeText(getActivity(), jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
    }


}

/*
 * Lists the processing history of the item passed under "item". A single request, window 0 to 100
 * keyed by the item's bbsid, runs when the activity is created and its parsed rows become the list
 * adapter. There is no refresh; the list reflects that one response.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.LinLiItem;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class LinqProgressFragment extends BaseFragment {
    private ListView listView;
    private LinLiItem item;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_linq_progress, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listView = (ListView) getView().findViewById(R.id.listView);
        // Must be a LinLiItem under "item"; its bbsid is read when the request is built.
        item = (LinLiItem) getArguments().getSerializable("item");
        fillDataFromNet();
    }

    /**
     * A ProgressResponseHandler built from the activity handles the reply; an invalid result shows
     * the server message, an unparseable one is ignored, and no adapter is set in either case.
     */
    private void fillDataFromNet() {
        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("startindex", 0);
        params.put("endindex", 100);
        params.put("toid", item.bbsid);
        AsyncHttpHelper.post("api/get_sugProcessHis.ashx", params, new ProgressResponseHandler(getActivity()) {
            @Override
            public void onResponseString(String responseString) {
                Log.d("LinqProgressFragment", "fillDataFromNet=" + responseString);
                LinqProgress.LinqProgressResult result = GsonUtils.fromJson(responseString, LinqProgress.LinqProgressResult.class);
                if (null != result) {
                    if (!result.isValid()) {
                        Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    } else {
                        LinqProgressAdapter adapter = new LinqProgressAdapter(getActivity(), result.list);
                        listView.setAdapter(adapter);
                    }
                }
            }
        });
    }

    /**
     * Gson model of one history entry; sugid, mark and hisid are parsed but never displayed.
     */
    private class LinqProgress {
        public String sugid;
        public String title;
        public String publisher;
        public String content;
        public String mark;
        public String pubdt_str;
        public String hisid;

        /**
         * Maps the response's "result" array onto list.
         */
        public class LinqProgressResult extends BaseModel {
            @SerializedName("result")
            public List<LinqProgress> list;
        }
    }

    private class LinqProgressHolder {
        TextView name, content, time, title;
    }

    /**
     * Binds LinqProgress entries to item_linq_progress rows, caching the four text views in each
     * row's tag.
     */
    private class LinqProgressAdapter extends BaseListAdapter {
        public LinqProgressAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinqProgressHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_linq_progress, parent, false);
                holder = new LinqProgressHolder();
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.content = (TextView) convertView.findViewById(R.id.content);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else holder = (LinqProgressHolder) convertView.getTag();
            // A field absent from the JSON is null and prints as the text "null" after its label,
            // as Java string concatenation does.
            LinqProgress item = (LinqProgress) getItem(position);
            holder.name.setText("姓名："+item.publisher);
            holder.time.setText("时间："+item.pubdt_str);
            holder.title.setText("标题："+item.title);
            holder.content.setText("内容："+item.content);
            return convertView;
        }
    }
}

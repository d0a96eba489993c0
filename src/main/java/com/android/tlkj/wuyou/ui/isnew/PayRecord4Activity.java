/*
 * Shows the signed-in user's payment history as a list grouped by year, after the user picks one
 * of their bound rooms. Each resume re-runs the login request; its OPENID field decides whether
 * the room-binding prompt or the room picker is shown. Confirming the picker sends the chosen
 * index to the history endpoint, which fills the ExAdapter. The binding path opens a web page
 * instead. The activity fields payRecords and exAdapter are shared with the expand and collapse
 * listeners, which copy each group's state into PayRecord.isExpand so the adapter can draw the
 * matching arrow.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.PayRecord;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayRecord4Activity extends ToolbarActivity {

    /**
     * Room labels from the most recent login response; each element of the OPENID split keeps its
     * full text.
     */
    private String[] strings;

    /**
     * Year groups from the latest history response; the expand and collapse listeners index into
     * this list by group position.
     */
    private List<PayRecord> payRecords;

    private ExpandableListView expandableListView;

    private ExAdapter exAdapter;

    /**
     * Full-screen "no history" label added on an empty result; kept so the next load can remove it
     * from its parent before showing new data.
     */
    private TextView emptyHint;

    /**
     * Index of the room chosen in the picker, sent as "idx" to the history request; reset to 0
     * each time the picker opens, matching its preselected first item.
     */
    int Number;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payrecord);
        initView();

    }


    /**
     * Runs on every resume, including the return from the binding web page, so the room check and
     * picker appear again each time.
     */
    @Override
    public void onResume() {
        super.onResume();
        getRoomNumber();


    }


    /**
     * Posts the stored uid and local password to the login endpoint and branches on OPENID. For
     * each element of the result array, an empty OPENID opens the bind prompt and a non-empty one
     * opens the room picker, so a result with two elements shows two dialogs. Nothing happens when
     * uid is empty, on a failed request, on a code other than "1", or when parsing throws, since
     * the exception is swallowed.
     */
    private void getRoomNumber() {

        if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("name", User.getUserFromDb().uid);
        params.put("pwd", User.getUserFromDb().localPwd);

        Log.e("MoreWindow", User.getUserFromDb().uid);

        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The failure response is only checked for emptiness; no message is shown either
                // way.
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    Log.e("MoreWindow", "standbyInterface--onSuccess" + responseString);

                    JSONObject response = new JSONObject(responseString);

                    String code = response.optString("code");

                    // Only code "1" counts as success; an absent code gives an empty string and is
                    // skipped.
                    if (!TextUtils.isEmpty(code) && code.equals("1")) {

                        JSONArray jsonArray = response.getJSONArray("result");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            final String openid = jsonObject.optString("OPENID");
                            Log.e("Pay3", openid + "........");

                            if (openid.length() == 0) {
                                setFangJian();
                            } else {
                                // OPENID holds the bound room numbers separated by '|'
                                String[] arr = openid.split("\\|");
                                strings = new String[arr.length];
                                for (int j = 0; j < arr.length; j++) {
                                    String str = arr[j];
                                    // Because split already removed every '|', indexOf returns -1
                                    // and substring starts at 0. For example "A|B" becomes {"A",
                                    // "B"} unchanged.
                                    strings[j] = str.substring(str.indexOf("|") + 1, str.length());
                                }
                                xunZe(strings);
                            }
                        }

                    }
                } catch (Exception e) {

                }

            }


        });


    }


    /**
     * Requests the room-binding page for this user and project (xmid from preferences). On code
     * "1" with both message and url present, it opens the url in the in-app web view, titled with
     * the app name. Every other outcome does nothing.
     */
    private void standbyInterface() {

        if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
            return;
        }

        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(this));
        Log.e("Payment4", "standbyInterface--canshu" + User.getUserFromDb().uid + "....." + PreferenceManager.getXMID(this));

        AsyncHttpHelper.post("api/post_standbyInterface.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                if (TextUtils.isEmpty(responseString)) {
                    return;
                }

            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    Log.e("Payment3", "standbyInterface--onSuccess" + responseString);

                    JSONObject response = new JSONObject(responseString);

                    String code = response.optString("code");

                    if (!TextUtils.isEmpty(code) && code.equals("1")) {

                        String message = response.optString("message");
                        String url = response.optString("url");

                        if (!TextUtils.isEmpty(message) && !TextUtils.isEmpty(url)) {
                            startActivity(new Intent(PayRecord4Activity.this, DefaultWebViewActivity.class)
                                    .putExtra("url", url)
                                    .putExtra("title", getString(R.string.app_name)));
                        }
                    }

                } catch (Exception e) {

                }

            }


        });


    }


    /**
     * Builds the room picker. Tapping an item shows a toast and records its index in Number.
     * Confirm loads that room's history through initData, and the negative button starts binding
     * instead. The dialog can be dismissed without choosing, which leaves the current list
     * unchanged.
     */
    private void xunZe(final String[] strings) {
        Number = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选择房间号");
        builder.setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(PayRecord4Activity.this, "您选择的房间是：" + strings[which], Toast.LENGTH_SHORT).show();
                Number = which;
            }
        });
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which here is the positive-button constant, not the chosen item; the selection
                // lives in Number.
                Log.e("get_ownerFeeList", "" + which);
                initData();
            }
        });

        builder.setNegativeButton("请重新绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                standbyInterface();
            }
        });

        builder.show();


    }

    /**
     * Shown when no room is bound. It cannot be dismissed by back or an outside tap, so the user
     * must either start binding or leave the activity through finish.
     */
    private void setFangJian() {
        new AlertDialog.Builder(PayRecord4Activity.this)
                .setTitle(R.string.hint)
                .setMessage("请绑定房间号！")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        standbyInterface();

                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Loads the payment history for room index Number. A null response shows a network-error toast
     * and leaves the screen as it is. An empty or missing list clears the adapter and overlays a
     * "no history" label. Otherwise it builds a fresh adapter and opens the first year.
     */
    private void initData() {
        RequestParams requestParams = new RequestParams("ukey", User.getUserFromDb().uid);
        requestParams.put("idx", Number + "");
        AsyncHttpHelper.post(
                "api/get_payHistory.ashx", requestParams, new HandyResponseHandler() {
                    @Override
                    public void onResponseString(String responseString) {
                        if (responseString == null) {
                            Toast.makeText(PayRecord4Activity.this, "网络错误...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Removed before parsing so that a second empty result does not stack
                        // another overlay; null-ing the field records that nothing is attached.
                        if (emptyHint != null) {
                            ((ViewGroup) emptyHint.getParent()).removeView(emptyHint);
                            emptyHint = null;
                        }

                        // Assigned before the adapter is built, so the expand listener triggered
                        // by expandGroup below finds a populated list.
                        payRecords = GsonUtils.fromJson(responseString, PayRecord.PayRecordResult.class).list;

                        if (payRecords == null || payRecords.isEmpty()) {
                            Toast.makeText(PayRecord4Activity.this, "暂无数据...", Toast.LENGTH_SHORT).show();
                            // Detaching the adapter empties the list behind the overlay. Because
                            // payRecords is empty here, a later group event would have nothing to
                            // index.
                            expandableListView.setAdapter((ExpandableListAdapter) null);
                            TextView textView = new TextView(PayRecord4Activity.this);
                            textView.setText("暂无缴费历史");
                            textView.setTextSize(30);
                            textView.setGravity(Gravity.CENTER);
                            addContentView(textView, new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.MATCH_PARENT));
                            emptyHint = textView;
                            return;
                        }


                        // Both branches create and attach a new adapter, so each load rebinds the
                        // list from scratch.
                        if (exAdapter == null) {
                            exAdapter = new ExAdapter(payRecords, PayRecord4Activity.this);
                            expandableListView.setAdapter(exAdapter);
                        } else {
                            exAdapter = new ExAdapter(payRecords, PayRecord4Activity.this);
                            expandableListView.setAdapter(exAdapter);
                        }

                        try {
                            // Expanding group 0 fires the expand listener, which marks that record
                            // expanded and refreshes the arrow icons.
                            expandableListView.expandGroup(0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }
                });
    }

    /**
     * Wires the toolbar's right text to reopen the room flow and links group expand and collapse
     * to the model. Both listeners rely on payRecords and exAdapter, which initData sets before
     * any group can exist.
     */
    private void initView() {


        TextView textView = (TextView) findViewById(R.id.righttext);
        textView.setText("选择房间");

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRoomNumber();
            }
        });

        expandableListView = (ExpandableListView) findViewById(R.id.expand_listview);
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // The adapter draws arrows from isExpand rather than from the isExpanded argument,
                // so this flag must follow every collapse.
                payRecords.get(groupPosition).isExpand = false;
                exAdapter.notifyDataSetChanged();
            }
        });
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                payRecords.get(groupPosition).isExpand = true;
                exAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Two-level adapter: each group is one PayRecord (a year) and its children are that record's
     * datalist entries. Ids are plain positions and not stable, so ids change whenever the list is
     * replaced.
     */
    class ExAdapter extends BaseExpandableListAdapter {
        List<PayRecord> payRecords;

        Context context;

        public ExAdapter(List<PayRecord> pList, Context context) {
            this.context = context;

            payRecords = pList;
        }

        @Override
        public int getGroupCount() {
            return payRecords.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Assumes every record has a non-null datalist.
            return payRecords.get(groupPosition).datalist.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return payRecords.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return payRecords.get(groupPosition).datalist.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Reuses convertView through a tag-held holder. The label is the year followed by "年", and
         * the arrow is chosen from the model's isExpand flag.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            GViewHolder gViewHolder;
            if (convertView == null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pr_exlist_g, null);
                gViewHolder = new GViewHolder();
                gViewHolder.yearTextView = (TextView) convertView.findViewById(R.id.year);
                gViewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(gViewHolder);
            } else {
                gViewHolder = (GViewHolder) convertView.getTag();
            }
            gViewHolder.yearTextView.setText(payRecords.get(groupPosition).year + "年");
            if (payRecords.get(groupPosition).isExpand) {
                gViewHolder.imageView.setImageResource(R.drawable.down_arrow);
            } else {
                gViewHolder.imageView.setImageResource(R.drawable.right_arrow);
            }
            return convertView;
        }

        /**
         * Binds one payment row. Date, year and title use the primary colour when iselectir is
         * true and gray otherwise. The time text is reparsed on every bind.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            CViewHolder cViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pr_exlist_c, null);
                cViewHolder = new CViewHolder();
                cViewHolder.dateTextView = (TextView) convertView.findViewById(R.id.date);
                cViewHolder.yearTextView = (TextView) convertView.findViewById(R.id.year);
                cViewHolder.tilteTextView = (TextView) convertView.findViewById(R.id.title);
                cViewHolder.payIdTextView = (TextView) convertView.findViewById(R.id.payid);
                cViewHolder.summaryTextView = (TextView) convertView.findViewById(R.id.summary);
                convertView.setTag(cViewHolder);
            } else {
                cViewHolder = (CViewHolder) convertView.getTag();
            }
            PayRecord.DatalistBean datalistBean = payRecords.get(groupPosition).datalist.get(childPosition);
            if (datalistBean.iselectir) {
                cViewHolder.dateTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                cViewHolder.yearTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                cViewHolder.tilteTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
            } else {
                cViewHolder.dateTextView.setTextColor(getResources().getColor(R.color.gray));
                cViewHolder.yearTextView.setTextColor(getResources().getColor(R.color.gray));
                cViewHolder.tilteTextView.setTextColor(getResources().getColor(R.color.gray));
            }
            // Parses with a 12-hour "hh" field and re-formats to day.month only; a time on day 5
            // of month 3 shows "05.03". If parsing fails, the date view keeps whatever text a
            // recycled view last held.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");

            try {
                Date date = formatter.parse(datalistBean.time);
                Log.d("a", date.toString());
                SimpleDateFormat formatter_localdate = new SimpleDateFormat("dd.MM");
                cViewHolder.dateTextView.setText(formatter_localdate.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            cViewHolder.yearTextView.setText(payRecords.get(groupPosition).year + "");
            // Replaces each HTML "&nbsp;" entity in the title with two plain spaces.
            cViewHolder.tilteTextView.setText(datalistBean.title.replace("&nbsp;", "  "));
            cViewHolder.payIdTextView.setText("支付账号：[" + datalistBean.payname + "]");
            cViewHolder.summaryTextView.setText(datalistBean.summary);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        class GViewHolder {
            TextView yearTextView;
            ImageView imageView;
        }

        class CViewHolder {
            TextView dateTextView;
            TextView yearTextView;
            TextView tilteTextView;
            TextView payIdTextView;
            TextView summaryTextView;
        }
    }

}

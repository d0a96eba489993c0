/*
 * Fetches the logged-in user's payment history from the server and shows it as an expandable list,
 * with one group per year that expands to that year's payment entries. onCreate loads the layout,
 * then initView attaches collapse and expand listeners, then initData posts the request with the
 * user's uid. A non-empty response is parsed into PayRecord objects, given to ExAdapter and the
 * first group is expanded; an empty one puts a full-screen placeholder text over the content
 * instead. The listeners set each record's isExpand flag and redraw, and getGroupView reads that
 * flag to choose the arrow icon.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.data.model.PayRecord;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PayRecordActivity extends ToolbarActivity {
    private ExAdapter exAdapter;
    /**
     * Replaced on every response; the adapter keeps the list it received when it was first
     * created.
     */
    private List<PayRecord> payRecords;
    private ExpandableListView expandableListView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payrecord);
        initView();
        // initView runs first so expandableListView is set before the response handler uses it.
        initData();
    }

    private void initData() {
        // The uid of the user stored in the local database is sent under the "ukey" parameter.
        RequestParams params = new RequestParams("ukey",User.getUserFromDb().uid);

        AsyncHttpHelper.post("api/get_payHistory.ashx", params, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // A null response string is treated as a network failure: a toast is shown and the
                // list is left unchanged.
                if (responseString==null){
                    Toast.makeText(PayRecordActivity.this,"网络错误...",Toast.LENGTH_SHORT).show();
                    return;
                }
                PayRecord.PayRecordResult payRecordResult = GsonUtils.fromJson(responseString, PayRecord.PayRecordResult.class);
                payRecords =payRecordResult.list;
                // When the list is null or empty, a large centred TextView is added over the whole
                // screen and the method returns before an adapter is made, so exAdapter stays
                // null.
                if (payRecords==null||payRecords.isEmpty()){
                    Toast.makeText(PayRecordActivity.this,"暂无数据...",Toast.LENGTH_SHORT).show();
                    TextView textView = new TextView(PayRecordActivity.this);
                    textView.setText("暂无缴费历史");
                    textView.setTextSize(30f);
                    textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    addContentView(textView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
                    return;
                }
                // The first non-empty response creates the adapter and attaches it; later
                // responses only ask the existing adapter to redraw.
                if (exAdapter==null){
                    exAdapter = new ExAdapter(payRecords,PayRecordActivity.this);
                    expandableListView.setAdapter(exAdapter);
                }else{
                    exAdapter.notifyDataSetChanged();
                }
                // Expanding group 0 also fires onGroupExpand, which marks the first year as
                // expanded. Any exception is printed rather than thrown.
                try{
                    //展开第一列
                    expandableListView.expandGroup(0);
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });
    }

    private void initView() {
        expandableListView = (ExpandableListView) findViewById(R.id.expand_listview);
        // 回收关闭
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                //在group被收起的时候，改变被收起group的isExpand的属性值为false
                payRecords.get(groupPosition).isExpand=false;
                // Redrawing makes getGroupView read the new flag and swap the arrow for the
                // collapsed group.
                exAdapter.notifyDataSetChanged();
            }
        });
        //展开
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                //在group被展开的时候，改变被展开group的isExpand的属性值为true
                payRecords.get(groupPosition).isExpand=true;
                // Redraw so the expanded group's arrow points down.
                exAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Each group is one PayRecord (one year) and its children are the entries in that record's
     * datalist. Groups and children are looked up directly by position in the list passed to the
     * constructor.
     */
    class ExAdapter extends BaseExpandableListAdapter{
        Context context;
        List<PayRecord> payRecords;
        public ExAdapter(List<PayRecord> pList,Context context){
            this.context=context;
            this.payRecords=pList;
        }

        @Override
        public int getGroupCount() {
            return payRecords.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each group's datalist must be non-null, because its size is read here and on every
            // child lookup.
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
            // Ids are plain positions, and a child id is only unique within its group, which is
            // why hasStableIds returns false.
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
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GViewHolder gViewHolder;

            // A new row inflates the layout and stores its views in a holder on the tag; a
            // recycled row reuses the holder, so every field must be set again below.
            if (convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pr_exlist_g,null);// 优化
                gViewHolder = new GViewHolder();
                gViewHolder.yearTextView = (TextView) convertView.findViewById(R.id.year);
                gViewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);
                convertView.setTag(gViewHolder);
            }else{
                gViewHolder = (GViewHolder) convertView.getTag();
            }
            // For example, year 2016 is shown as "2016年".
            gViewHolder.yearTextView.setText(payRecords.get(groupPosition).year+"年");
            //是否展开
            if (payRecords.get(groupPosition).isExpand){//展开
                gViewHolder.imageView.setImageResource(R.drawable.down_arrow);
            }else{  //如果不展开箭头向右
                gViewHolder.imageView.setImageResource(R.drawable.right_arrow);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            CViewHolder cViewHolder;
            if (convertView==null){
                convertView = LayoutInflater.from(context).inflate(R.layout.item_pr_exlist_c,null);
                cViewHolder = new CViewHolder();
                cViewHolder.dateTextView = (TextView) convertView.findViewById(R.id.date);
                cViewHolder.yearTextView = (TextView) convertView.findViewById(R.id.year);
                cViewHolder.tilteTextView = (TextView) convertView.findViewById(R.id.title);
                cViewHolder.payIdTextView = (TextView) convertView.findViewById(R.id.payid);
                cViewHolder.summaryTextView = (TextView) convertView.findViewById(R.id.summary);
                convertView.setTag(cViewHolder);
            }else{
                cViewHolder = (CViewHolder) convertView.getTag();
            }
            PayRecord.DatalistBean datalistBean = payRecords.get(groupPosition).datalist.get(childPosition);
            // Both branches set all three colours, because a recycled row may still have the
            // colour of a different entry.
            if (datalistBean.iselectir){
                cViewHolder.dateTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                cViewHolder.yearTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
                cViewHolder.tilteTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
            }else{
                cViewHolder.dateTextView.setTextColor(getResources().getColor(R.color.gray));
                cViewHolder.yearTextView.setTextColor(getResources().getColor(R.color.gray));
                cViewHolder.tilteTextView.setTextColor(getResources().getColor(R.color.gray));
            }
            // The time string is parsed with the pattern "yyyy/MM/dd hh:mm:ss" and shown as
            // two-digit day, a dot, and two-digit month; for example day 5 of month 3 gives
            // "05.03". If parsing fails, the date text is not set and keeps its previous value.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss");
            try {
                Date date = sdf.parse(datalistBean.time);
                Log.d("a",date.toString());
                sdf =new SimpleDateFormat("dd.MM");
                cViewHolder.dateTextView.setText(sdf.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The child row shows the bare year number, without the 年 suffix the group row adds.
            cViewHolder.yearTextView.setText(payRecords.get(groupPosition).year+"");
            // Each "&nbsp;" in the title is shown as two spaces.
            cViewHolder.tilteTextView.setText(datalistBean.title.replace("&nbsp;","  "));
            // The payment account name is wrapped in square brackets after a fixed label.
            cViewHolder.payIdTextView.setText("支付账号：["+datalistBean.payname+"]");
            cViewHolder.summaryTextView.setText(datalistBean.summary);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Entries can't be selected, so tapping a payment row does nothing.
            return false;
        }

        /**
         * Caches the year label and arrow icon of a group row so findViewById runs only once per
         * inflated view.
         */
        class GViewHolder{
            TextView yearTextView;
            ImageView imageView;
        }
        /**
         * Caches the five text views of a child row for the same reason.
         */
        class CViewHolder{
            TextView dateTextView,yearTextView,tilteTextView,payIdTextView,summaryTextView;
        }
    }

}

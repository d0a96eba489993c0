package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Groups payment history lines under a year. PayRecordResult wraps a reply's "result" array.
 */
public class PayRecord {

    public class PayRecordResult extends BaseModel {
        @SerializedName("result")
        public List<PayRecord> list;
    }

    public int year;
    /**
     * isExpand starts false and stays false when the reply omits it.
     */
    public boolean isExpand = false;
    public List<DatalistBean> datalist;

    public static class DatalistBean {

        public String title;
        public String summary;
        public String payname;
        public boolean iselectir;
        public String time;
    }
}

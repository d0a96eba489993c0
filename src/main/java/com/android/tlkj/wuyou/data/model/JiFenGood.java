package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one points-redeemable goods entry, mostly as strings, and can be written through Java
 * serialization. JiFenGoodResult maps a reply's "result" array to a list of these entries.
 */
public class JiFenGood implements Serializable {

    public class JiFenGoodResult extends BaseModel {
        @SerializedName("result")
        public List<JiFenGood> list;
    }

    public String gopt;
    public String gtitle;
    public String gid;
    public String gstartdt;
    public String gpic;
    public String gcashcount;
    /**
     * gstatus is the only numeric field; counts, scores and dates arrive as strings.
     */
    public int gstatus;
    public String gcategoryname;
    public String gsummary;
    public String btntitle;
    public String gcount;
    public String gneedscore;
    public String genddt;


}

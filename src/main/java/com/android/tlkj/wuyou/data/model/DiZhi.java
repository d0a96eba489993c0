/*
 * Holds one address or place entry with contact details, a distance and coordinates. DiZhiResult
 * is a reply envelope whose "result" array is read into a list of these.
 */
package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiZhi {

    public class DiZhiResult extends BaseModel {
        @SerializedName("result")
        public List<DiZhi> list;
    }

    public String pic;
    public double dis;
    public int status;
    public String opt;
    public String contact;
    public String content;
    public String mark;
    public String addr;
    public String title;
    public String mob;
    public String tel;
    public String id;
    public Object optint;
    public double lon;
    public double lat;
}

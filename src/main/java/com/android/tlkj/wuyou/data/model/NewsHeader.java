/*
 * Holds one notice with its read state and timestamps, all as strings, and is Serializable.
 * NewsHeaderResult maps a reply's "result" array to a list.
 */
package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewsHeader implements Serializable{

    public class NewsHeaderResult extends BaseModel {
        @SerializedName("result")
        public List<NewsHeader> list;
    }

    public String noticeid;
    public String content;
    /**
     * ifread is a string here, while Notice keeps the same key as an int.
     */
    public String ifread;
    public String unitid;
    public String pubdt_str;
    public String readtime_str;
    public String id;
    public String title;
    public String author;
    public String yzzh;
    public String xmid;

}

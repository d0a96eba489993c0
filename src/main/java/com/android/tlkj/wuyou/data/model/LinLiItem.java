/*
 * Holds one neighbourhood post with its publisher, its replies and a reply count. LinLiItemResult
 * reads a reply's "result" array into a list of posts. The post and its static nested publisher
 * and reply beans are Serializable, so a whole post serializes together.
 */
package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LinLiItem implements Serializable {

    public class LinLiItemResult extends BaseModel {
        @SerializedName("result")
        public List<LinLiItem> list;
    }

    public String pic;
    public int xmid;
    /**
     * The publisher is a nested object, and the same bean type is reused for each reply's
     * publisher.
     */
    public PublishermodelBean publishermodel;
    public int state;
    public String title;
    public String tag;
    public String summary;
    public String bordopt1;
    public String content;
    public String bordname;
    public String pubdt_str;
    public List<ReplylistBean> replylist;
    /**
     * replycount comes from the server; nothing here derives it from replylist's size.
     */
    public int replycount;
    public String bbsid;

    public static class PublishermodelBean implements Serializable {
        public String sex;
        public String yzxm;
        public String tel;
        public int xmid;
        public String photo;
        public int state;
    }

    public static class ReplylistBean implements Serializable {
        public int xmid;
        public int state;
        public String title;
        public String tag;
        public String summary;
        public String content;
        public String pubdt_str;
        public PublishermodelBean publishermodel;
    }
}

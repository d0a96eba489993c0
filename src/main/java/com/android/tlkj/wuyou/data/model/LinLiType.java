/*
 * One neighbourhood category with id, name and title strings. LinLiTypeResult wraps a reply's
 * "result" array.
 */
package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LinLiType {

    public class LinLiTypeResult extends BaseModel {
        @SerializedName("result")
        public List<LinLiType> list;
    }

    public String title;
    public String name;
    public String id;
}

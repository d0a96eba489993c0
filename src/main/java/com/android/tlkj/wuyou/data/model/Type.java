package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Generic entry with id, name and title strings. TypeResult reads a reply's "result" array into a
 * list.
 */
public class Type {

    public class TypeResult extends BaseModel {
        @SerializedName("result")
        public List<Type> list;
    }


    public String name;
    public String title;
    public String id;

}

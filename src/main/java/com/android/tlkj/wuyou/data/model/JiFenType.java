package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Holds one points category with id, title, content and an enabled flag. JiFenTypeResult reads a
 * reply's "result" array into a list.
 */
public class JiFenType {

    public class JiFenTypeResult extends BaseModel {
        @SerializedName("result")
        public List<JiFenType> list;
    }

    public String ccatgoryid;
    public boolean cisenabled;
    public String ctitle;
    public String ccontent;
    public String copt;
    public String cmark;
    public int xmid;
    /**
     * coptint is typed Object, so its runtime type follows whatever JSON value arrives.
     */
    public Object coptint;
}

/*
 * One building entry for a project, with building number, name and unit count. LdbhResult wraps a
 * reply's "result" array.
 */
package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Ldbh {

    public int xmid;
    public int ldbh;
    public String ldmc;
    public int unitcount;

    public class LdbhResult extends BaseModel {
        @SerializedName("result")
        public List<Ldbh> list;
    }
}

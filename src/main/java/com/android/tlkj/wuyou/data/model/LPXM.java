/*
 * Pairs a project name with its numeric project id. LPXMResult reads a reply's "result" array into
 * a list.
 */
package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPXM {

    public class LPXMResult extends BaseModel {
        @SerializedName("result")
        public List<LPXM> list;
    }

    public String xmmc;
    public int xmid;
}

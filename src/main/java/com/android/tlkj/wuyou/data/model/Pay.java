/*
 * Holds one payment bill with type, room, owner, amount, state and date fields. PayResult reads a
 * reply's "result" array into a list. Field names are capitalized, so Gson matches JSON keys such
 * as "Money" exactly as written.
 */
package com.android.tlkj.wuyou.data.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Pay implements Serializable {

    public class PayResult extends BaseModel {
        @SerializedName("result")
        public List<Pay> list;
    }

    public String PayType;
    public String PayOpt;
    public String RoomNum;
    /**
     * PayDtStr is typed Object, while ExpireDtStr and logDtStr are strings.
     */
    public Object PayDtStr;
    public String OrderId;
    public int Ldbh;
    public String Yzxm;
    public String TypeName;
    public int Unit;
    public double Money;
    public String Opt3;
    public String Title;
    public int Xmid;
    public String TypeId;
    public String Opt2;
    public String Opt1;
    public String Yzzh;
    public String Id;
    public String ExpireDtStr;
    public String Mark;
    public String Mark1;
    public int PayState;
    public String logDtStr;
}

/*
 * Generic Gson envelope whose private result array is exposed only through getDataList.
 */
package com.android.tlkj.wuyou.data.model;

import java.util.ArrayList;

public class GsonEntity<T> {

    public int code;

    private ArrayList<T> result;

    public ArrayList<T> getDataList() {
        return result;
    }
}

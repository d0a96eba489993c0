package com.android.tlkj.wuyou.data.model;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Parses a JSON reply with Gson and returns its "result" array as Star objects, or null when the
 * array is absent.
 */
public class Stars extends GsonEntity<Star> {
    public static ArrayList<Star> fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, Stars.class).getDataList();
    }
}

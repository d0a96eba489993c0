package com.android.tlkj.wuyou.data.model;

import java.util.List;

/**
 * Holds one repair request with address, content, contact, rating, state, voice and photo data.
 */
public class Repair {

    public int xmid;
    public String addr;
    public int type;
    public String bxnr;
    public String tel;
    public int stars;
    public String yhdp;
    public int state;
    public String bxjs;
    public String bxbs_str;
    public String ygzh;
    public String yzzh;
    public String wcsj_str;
    public String contacts;
    public String voice;
    public Object accepteddate;
    public String photo;
    public int bxdid;
    /**
     * ygzhlist is a wildcard list, so its elements are typed only as Object.
     */
    public List<?> ygzhlist;
}

package com.android.tlkj.wuyou.data.model;

import java.io.Serializable;

public class HealthKeeperBean extends BaseOutModel implements Serializable {


    /**
     * resultCode : 1
     * description : 你好啊
     * hmimg : /Files/20180831/20180831103724976.jpg
     * name : 1
     * score : 100
     * resultMsg : success
     * goodat : 健康生活
     */

    public String description;
    /**
     * hmimg holds a server path, as in the sample above, not a full URL.
     */
    public String hmimg;
    public String phone;
    public String name;
    /**
     * score arrives as text, e.g. "100", so parse it before doing arithmetic.
     */
    public String score;
    //        擅长
    public String goodat;
}

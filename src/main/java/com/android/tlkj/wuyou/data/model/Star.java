/*
 * Holds one staff entry for a voting season, mixing int ids with string fields; dates and vote
 * count arrive as strings.
 */
package com.android.tlkj.wuyou.data.model;

public class Star {

    public String photo;
    public String beginTime;
    public int ID;
    public int XMID;
    public int YGID;
    public int pk_YGID;
    public int SeasonID;
    public int ROLEID;
    public int PositionID;
    public int Status;
    public String SeasonName;
    public String YGXM;
    public String WorkCardNum; //员工编号
    public String voteNum; //投票的数量
    public String endTime;
    public String Content; //选票内容
    public String YGZH;
    public String EMAIL;
}

/*
 * Plain data holder for one complaint or suggestion, with its type, content, answer, picture and
 * rating fields filled from JSON.
 */
package com.android.tlkj.wuyou.data.model;

public class Complain {

    public int suggestid;
    public int typeid;
    public int xmid;
    public int pjstarnum;
    public int pjstatus;
    public String title;
    public String content;
    public String typename;
    public String type;
    public String yzzh;
    public String answer;
    public String pic;
    public String pjcontent;
    public String tjsj;
    public Object pjdatetime;
}

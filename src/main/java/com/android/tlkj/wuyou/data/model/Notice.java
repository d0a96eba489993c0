/*
 * Plain holder for a notice's id, title, content, read flag and publish time.
 */
package com.android.tlkj.wuyou.data.model;

public class Notice {

    public int id;
    public String title;
    public String content;
    public int ifread;
    public String pubdt_str;
}

/*
 * Plain data holder for one published article, with title, summary, content, source, photo, author
 * and modification time.
 */
package com.android.tlkj.wuyou.data.model;

public class GGXX {

    public int gxxtid;
    public int gxxtgroup;
    public int xmid;
    public String bordid;
    public String title;
    public String demo;
    public String source;
    public String content;
    public String photo;
    public String author;
    public String modtime;
}

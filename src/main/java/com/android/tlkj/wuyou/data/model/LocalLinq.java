/*
 * ActiveAndroid table row that keeps a local agree flag for each bbsid string.
 */
package com.android.tlkj.wuyou.data.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "LocalLinq")
public class LocalLinq extends Model {
    @Column(name = "isAgree")
    public int isAgree = 0;//0,1

    @Column(name = "bbsid")
    public String bbsid;
}

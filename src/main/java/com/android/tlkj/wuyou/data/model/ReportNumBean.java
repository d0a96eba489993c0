/*
 * Lists available exam reports, each pairing a date with an id string. ReportNumResult wraps them
 * under the resultCode envelope.
 */
package com.android.tlkj.wuyou.data.model;

import java.io.Serializable;
import java.util.List;

public class ReportNumBean implements Serializable {

    public class ReportNumResult extends BaseOutModel {
        //        体检报告集合
        public List<ReportNumBean> result;
    }

    //    0,体检时间显示 --- 体检报告id
    public String tjdate;
    public String pk_tjxxcontent;
}

/*
 * Models one exam report as a name and date plus a TjxxBean that groups item results, organ
 * summaries and advice lists. Each TjItem can hold nested Xjitem sub-results. ReportResult carries
 * one report in its result field under the resultCode envelope. All nested classes are inner,
 * non-static classes.
 */
package com.android.tlkj.wuyou.data.model;

import java.util.List;

/**
 * description : 体检报告－体检结果
 */

public class ReportBean {

    public String name;
    public String tjdate;
    public TjxxBean tjxx;

    public class ReportResult extends BaseOutModel {

        public ReportBean result;

    }


    public class TjxxBean {
        public List<TjItem> tj_item;
        public List<TjSummary> tj_summary;
        public List<TjAdvice> tj_advice;
    }

    public class TjItem {
        public String Unusual;
        public String sjitem_name;
        public String sjitem_code;
        public int Snum;
        public String is_normal;
        public String xjitem_name;
        public String xjitem_code;
        public List<Xjitem> Xjitem;
    }

    public class TjSummary {
        public String organ_name;
        public String summarynote;
        public String doctor;
    }

    public class TjAdvice {
        public String advicebote;
        public String summary;
        public String doctor_last;
    }

    public class Xjitem {
        public String xjitem_code;
        public String xjitem_name;
        public String is_normal;
    }
}

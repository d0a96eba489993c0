/*
 * Reply holding picture bags, each with validity dates, a show-once flag, a picurls string and a
 * list of PicsBean entries. The nested classes are static, so each can be built without an outer
 * instance.
 */
package com.android.tlkj.wuyou.data.model;

import java.util.List;

public class TUPIAN {

    /**
     * Unlike BaseModel, code here is an int and there is no isValid helper.
     */
    public int code;
    public String message;
    public List<ResultBean> result;

    public static class ResultBean {

        public int xmid;
        public int bagid;
        public String bagname;
        public String bagversion;
        public boolean isenabled;
        public int downcount;
        public String startdatetime;
        public String enddatetime;
        public String opt;
        public Object optint;
        public String mark;
        public boolean showonce;
        public String picurls;
        public List<PicsBean> pics;

        public static class PicsBean {

            public int picid;
            public String picurl;
            public String opt;
            public Object optint;
            public String mark;
        }
    }
}

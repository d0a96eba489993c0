/*
 * Reply holding family health-file data, either as one FamilyFile in Data or as a list in bData.
 * It has its own code string next to the inherited resultCode, and both classes are Serializable.
 */
package com.android.tlkj.wuyou.data.model;

import java.io.Serializable;
import java.util.List;

public class FamilyFileBean extends BaseOutModel implements Serializable {

    public FamilyFile Data;
    public List<FamilyFile> bData;
    public String code;

    public class FamilyFile implements Serializable {
        public String ncount;
        public String jkproposal;
        public String relation2;
        public String tjdate;
        public String assessment;
        public String mempic;
        public String mname;
        public String count;
    }
}

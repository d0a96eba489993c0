/*
 * Holds the fields describing an available app update (version, download address, name,
 * description, package) plus an attached UpdateParam, which is set and read through accessors.
 */
package com.android.tlkj.wuyou.update;

public class UpdateInfo {
    public int versionCode;
    public String versionName;
    public String apkUrl;
    public String appName;
    public String appDescription;

    public String packageName;
    private UpdateParam updateParam;

    public UpdateInfo() {
    }

    public void setUpdateParam(UpdateParam updateParam) {
        this.updateParam = updateParam;
    }

    public UpdateParam getUpdateParam() {
        return updateParam;
    }
}

/*
 * Callback that receives an integer status and the related UpdateInfo.
 */
package com.android.tlkj.wuyou.update;

public interface UpdateListener {
    void onUpdate(int status, UpdateInfo info);
}

package com.android.tlkj.wuyou.ui.activity;

/**
 * 访客到访：用已保存的业主信息卡号（"yezhuxinxikahao"/"kahao"）生成给访客出示的二维码，即 MyQRAcitivity 的页面。
 */
public class GuestActivity extends MyQRAcitivity {
}

package com.android.tlkj.wuyou.ui.activity;

/**
 * 应付账单（缴费菜单的 xinbang 版本）：与 Payment2Activity 同一流程。
 */
public class Payment3Activity extends Payment5Activity {
}

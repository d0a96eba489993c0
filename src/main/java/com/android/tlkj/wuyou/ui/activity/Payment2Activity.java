package com.android.tlkj.wuyou.ui.activity;

/**
 * 应付账单：缴费菜单（JaoFeiTypeActivity）的默认账单页，与首页“费用缴纳”同一流程
 * （选择房间、账单列表、支付方式）。
 */
public class Payment2Activity extends Payment5Activity {
}

/*
 * Shows a resident's property-fee bills and starts their payment. On resume it logs in with the
 * stored credentials to get the bound rooms, lets the user pick one, and then loads that room's
 * bills for the chosen status filter and month range. The bills are grouped by fee type into pager
 * tabs. A seven-slot digit display shows the total amount due. The pay button refetches if the
 * last load is more than five minutes old; otherwise it passes the amount, the unpaid fee ids and
 * the room's openid to the payment-method screen. The fields Number, OpenId, query, sdt and edt
 * are shared state that every reload reads.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.view.MyViewPager;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.android.tlkj.wuyou.util.Utils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Relies on ToolbarActivity for mToolbar, mContext, setupToolbar and the goToWithData helpers used
 * below.
 */
public class Payment5Activity extends ToolbarActivity {

    private TextView tvHint;
    private LinearLayout llContent;
    /**
     * Openid prefix of the selected room entry, set when the room dialog is confirmed. It is used
     * both as an extra and as the first part of the payment OrderId.
     */
    private String OpenId;
    private Button button;

    TabLayout tabLayout;
    private MyViewPager mViewPager;

    ThisViewPagerAda thisViewPagerAda;
    private TextView mNumber1Text;
    private TextView mNumber2Text;
    private TextView mNumber3Text;
    private TextView mNumber4Text;
    private TextView mNumber5Text;
    private TextView mNumber6Text;
    private TextView mNumber7Text;
    /**
     * Time of the last bill response that got past the "0" code check. The pay button compares
     * against it, and its initial 0 forces a refetch on the first click if no bill data has
     * arrived yet.
     */
    private long thistime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reuses the payment4 layout with the rl block hidden. The number views and other widgets
        // are looked up later in initViews.
        setContentView(R.layout.activity_payment4);
        findViewById(R.id.rl).setVisibility(View.GONE);
        llContent = (LinearLayout) findViewById(R.id.lll);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        button = (Button) findViewById(R.id.setting_exit);
        setSupportActionBar(mToolbar);
        setupToolbar();
        initViews();
    }

    /**
     * Runs after onCreate and on every return, including back from the payment screen. It
     * re-queries the rooms, so the room dialog appears again, and it restores the pay button that
     * was disabled and greyed when payment started.
     */
    @Override
    public void onResume() {
        super.onResume();
        getRoomNumber();
        button.setEnabled(true);
        button.setBackground(getResources().getDrawable(R.drawable.btn_login));
    }

    /**
     * Room picker. strings holds the raw "openid,label" entries and showStrings the labels, both
     * at the same index. Confirming stores the openid and loads bills for that index; the negative
     * button opens the room-binding web page.
     */
    private void xunZe(final String[] strings, final String[] showStrings) {
        // Reset to match the preselected item 0, so confirming without tapping any item picks the
        // first room.
        Number = 0;
        final AlertDialog.Builder builder = new AlertDialog.Builder(Payment5Activity.this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选择房间号");

        //    房间号单选列表
        builder.setSingleChoiceItems(showStrings, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(Payment5Activity.this, "您选择的房间是：" + showStrings[which], Toast.LENGTH_SHORT).show();
                // Only records the tapped index; nothing is loaded until the positive button is
                // pressed.
                Number = which;
            }
        });
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String openid = strings[Number];
                        // Keeps the text before the first comma. For example, "A1,101室" gives the
                        // OpenId "A1", and an entry without a comma is used whole.
                        openid = openid.split(",")[0];
                        OpenId=openid;
                        // The server receives the list position as idx, not the openid, so the
                        // order of the room list must match the server's order.
                        fillTabDataFromNet("" + Number);
                    }
                });
        // This path only opens the binding page. The dialog closes without loading any bills.
        builder.setNegativeButton("请重新绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                standbyInterface();
            }
        });
        builder.show();
    }

    /**
     * Shown when the login reply has an empty OPENID. The dialog cannot be dismissed by back or
     * outside touch: the user either goes to bind a room or the activity finishes.
     */
    private void setFangJian() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.hint)
                .setMessage("请绑定房间号！")
                .setCancelable(false)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        standbyInterface();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .show();

    }

    /**
     * Index of the chosen room, sent as idx on every bill reload, including those triggered by the
     * date, filter and pay controls.
     */
    private int Number = 0;
    /**
     * Comma-joined PayOpt values of the bill items whose Mark3 is empty. Rebuilt on each response
     * and passed to the payment screen.
     */
    private String feeids = "";
    /**
     * Amount of the first result entry. It is reset to 0 at the start of each response, so a "0"
     * code or an empty list leaves it at 0 and the pay button refuses.
     */
    float sum = 0.0F;
    private String[] strings;
    private String[] showStrings;


    // 按金额位数填充七个数字控件（跳过小数点）
    public void initNumber(char[] chars) {
        // Takes the 8-character form "#####.##". For 12345.67, slots 1–5 get 1,2,3,4,5; index 5 is
        // the dot; slots 6 and 7 get 6 and 7.
        mNumber1Text.setText(String.valueOf(chars[0]));
        mNumber2Text.setText(String.valueOf(chars[1]));
        mNumber3Text.setText(String.valueOf(chars[2]));
        mNumber4Text.setText(String.valueOf(chars[3]));
        mNumber5Text.setText(String.valueOf(chars[4]));
        mNumber6Text.setText(String.valueOf(chars[6]));
        mNumber7Text.setText(String.valueOf(chars[7]));
    }

    // 按金额位数填充七个数字控件（跳过小数点）
    public void initNumber7(char[] chars) {
        // Takes the 7-character form "####.##". The first slot is hidden and the dot at index 4 is
        // skipped, so 1234.56 shows 1 2 3 4 | 5 6.
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setText(String.valueOf(chars[0]));
        mNumber3Text.setText(String.valueOf(chars[1]));
        mNumber4Text.setText(String.valueOf(chars[2]));
        mNumber5Text.setText(String.valueOf(chars[3]));
        mNumber6Text.setText(String.valueOf(chars[5]));
        mNumber7Text.setText(String.valueOf(chars[6]));
    }

    // 按金额位数填充七个数字控件（跳过小数点）
    public void initNumber6(char[] chars) {
        // Takes the 6-character form "###.##". Two leading slots are hidden and the dot at index 3
        // is skipped, so 123.45 fills slots 3–7 with 1,2,3,4,5.
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setText(String.valueOf(chars[0]));
        mNumber4Text.setText(String.valueOf(chars[1]));
        mNumber5Text.setText(String.valueOf(chars[2]));
        mNumber6Text.setText(String.valueOf(chars[4]));
        mNumber7Text.setText(String.valueOf(chars[5]));

    }

    // 按金额位数填充七个数字控件（跳过小数点）
    public void initNumber5(char[] chars) {
        // Takes the 5-character form "##.##". 12.34 fills slots 4–7 with 1,2,3,4, and the dot at
        // index 2 is skipped.
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setText(String.valueOf(chars[0]));
        mNumber5Text.setText(String.valueOf(chars[1]));
        mNumber6Text.setText(String.valueOf(chars[3]));
        mNumber7Text.setText(String.valueOf(chars[4]));

    }

    // 按金额位数填充七个数字控件（跳过小数点）
    public void initNumber4(char[] chars) {
        // Takes the 4-character form "#.##", the shortest output of the "######0.00" pattern. 0.50
        // shows 0 | 5 0 in slots 5–7.
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setText(String.valueOf(chars[0]));
        mNumber6Text.setText(String.valueOf(chars[2]));
        mNumber7Text.setText(String.valueOf(chars[3]));
    }

    // 按金额位数填充七个数字控件（跳过小数点）
    public void initNumber3(char[] chars) {
        // Hides five slots and puts characters 1 and 2 in the last two slots; character 0 is not
        // shown.
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setVisibility(View.GONE);
        mNumber6Text.setText(String.valueOf(chars[1]));
        mNumber7Text.setText(String.valueOf(chars[2]));
    }

    // 按金额位数填充七个数字控件（跳过小数点）
    public void initNumber2(char[] chars) {
        // Hides five slots and puts characters 0 and 1 in the last two slots.
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setVisibility(View.GONE);
        mNumber6Text.setText(String.valueOf(chars[0]));
        mNumber7Text.setText(String.valueOf(chars[1]));
    }

    // 按金额位数填充七个数字控件
    public void initNumber1(char[] chars) {
        // Hides all but the last slot, which gets the single character.
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setVisibility(View.GONE);
        mNumber6Text.setVisibility(View.GONE);
        mNumber7Text.setText(String.valueOf(chars[0]));
    }

    // 显示全部七个数字控件
    public void initNumber00000() {
        // Called before each initNumberN so that slots hidden for a shorter earlier amount
        // reappear when a longer amount is loaded.
        mNumber1Text.setVisibility(View.VISIBLE);
        mNumber2Text.setVisibility(View.VISIBLE);
        mNumber3Text.setVisibility(View.VISIBLE);
        mNumber4Text.setVisibility(View.VISIBLE);
        mNumber5Text.setVisibility(View.VISIBLE);
        mNumber6Text.setVisibility(View.VISIBLE);
        mNumber7Text.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the super call still runs afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the bills of one room and rebuilds the whole display from the response. The URL also
     * carries the current query filter and the sdt/edt month range, so changing any of those
     * requires calling this again.
     */
    private void fillTabDataFromNet(String roomIndex) {
        Log.e("get_ownerFeeList.ashx1", roomIndex);
        // The handler is bound to this activity, which supplies the progress UI. All work below
        // runs in the response callback.
        AsyncHttpHelper.post("api/get_ownerFeeList.ashx?ukey=" + User.getUserFromDb().uid + "&idx=" + roomIndex+"&query="+query+"&sdt="+sdt+"&edt="+edt, null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                // Clears the totals from the previous load so that the early returns below leave
                // nothing stale for the pay button.
                Payment5Activity.this.feeids = "";
                sum = 0;
                Log.e("获取账单", "缴费账单：" + responseString);
                ThisPay.PayResult result = GsonUtils.fromJson(responseString, ThisPay.PayResult.class);
                // If parsing returned null or the title view is missing, the exception is caught
                // and the code goes on to the null checks.
                try {
                    ((TextView) findViewById(R.id.title)).setText(result.message);
                    Log.e("get_ownerFeeListmessage", result.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A "0" code means there is nothing to list. The server message is shown in the
                // hint instead of the content, and thistime is not updated.
                if (result != null && "0".equals(result.code)){
                    llContent.setVisibility(View.GONE);
                    tvHint.setVisibility(View.VISIBLE);
                    tvHint.setText(result.message);
                    return;
                }else {
                    llContent.setVisibility(View.VISIBLE);
                    tvHint.setVisibility(View.GONE);
                }
                // Marks the data as fresh for the five-minute check in the pay button.
                thistime = System.currentTimeMillis();
                if (result != null) {


                    // A missing list is treated like an empty one, which shows the "wudingdan"
                    // view and stops.
                    if (result.list == null) {
                        result.list = new ArrayList<>();
                    }
                    if (result.list.size() == 0) {
                        llContent.setVisibility(View.GONE);
                        findViewById(R.id.wudingdan).setVisibility(View.VISIBLE);

                        return;

                    } else {
                        llContent.setVisibility(View.VISIBLE);
                        findViewById(R.id.wudingdan).setVisibility(View.GONE);
                    }
                    // Only the first result entry is used for both the total and the item list;
                    // any further entries are ignored.
                    sum = result.list.get(0).Amount;


                    DecimalFormat df = new DecimalFormat("######0.00");
                    char[] charArr;
                    // The pattern gives at least one integer digit and exactly two decimals. For
                    // example, 5 becomes "5.00" (length 4) and 1234.5 becomes "1234.50" (length
                    // 7).
                    charArr = df.format(result.list.get(0).Amount).toCharArray();
                    final int length = charArr.length;
                    // Amounts of nine or more characters, from 100000.00 upward, leave the digit
                    // slots as they were.
                    if (charArr != null && length != 0 && length < 9) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        initNumber00000();
                        if (length == 8) {
                            initNumber(charArr);
                        }
                        if (length == 7) {
                            initNumber7(charArr);
                        }
                        if (length == 6) {
                            initNumber6(charArr);
                        }
                        if (length == 5) {
                            initNumber5(charArr);
                        }
                        if (length == 4) {
                            initNumber4(charArr);
                        }
                        if (length == 3) {
                            initNumber3(charArr);
                        }
                        if (length == 2) {
                            initNumber2(charArr);
                        }
                        if (length == 1) {
                            initNumber1(charArr);
                        }
                    }

                    List<PayList> payLists = new ArrayList<>();
                    for (final ThisPay.ListBean pay : result.list.get(0).list) {
                        // An empty Mark3 marks the item as still to be paid. Only those PayOpt
                        // values are sent to payment, and the list shows the same items with a
                        // black title.
                        if (TextUtils.isEmpty(pay.Mark3)) {
                            feeids += pay.PayOpt+",";
                        }
                        // Items whose TypeId contains "0000000" do not go into any tab. They are
                        // shown as one red line at index 1 of layout1, and if several match, the
                        // last one wins.
                        if (pay.TypeId.contains("0000000")) {
                            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout1);
                            // The 1234 tag finds the line added by a previous load, so reloads
                            // update its text instead of stacking new lines.
                            if (linearLayout.findViewWithTag(1234) == null) {
                                TextView textView = new TextView(Payment5Activity.this);
                                textView.setTag(1234);
                                textView.setText(pay.Title + "    " + pay.Money + "元");
                                textView.setTextColor(Color.RED);
                                textView.setGravity(Gravity.CENTER);
                                linearLayout.addView(textView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            } else {
                                ((TextView) linearLayout.findViewWithTag(1234)).setText(pay.Title + "    " + pay.Money + "元");
                            }
                            continue;
                        }
                        // Groups items by TypeName in first-seen order with a linear search. For
                        // example, types A,B,A give the tabs [A: 2 items, B: 1 item].
                        boolean ishave = false;
                        for (PayList payList : payLists) {
                            if (payList.type.equals(pay.TypeName)) {
                                payList.pays.add(pay);
                                ishave = true;
                                break;
                            }
                        }
                        if (!ishave) {
                            PayList payList = new PayList();
                            payList.type = pay.TypeName;
                            payList.pays.add(pay);
                            payLists.add(payList);
                        }
                        // An item with an empty TypeName hides the tab strip; this is not undone
                        // by later loads.
                        if (TextUtils.isEmpty(pay.TypeName)) {
                            tabLayout.setVisibility(View.GONE);

                        }
                    }
                    // When every item went to the red line, the pager keeps its previous content.
                    if (payLists == null || payLists.size() == 0) {
                        return;
                    }
                    // Drops the trailing comma, so "p1,p2," becomes "p1,p2".
                    if (feeids.length()>1){
                        feeids=feeids.substring(0,feeids.length()-1);
                    }

                    for (PayList payList : payLists) {
                        for (ThisPay.ListBean pay : payList.pays) {
                            Log.d(pay.TypeName, pay.Title + pay.Opt1);
                        }
                    }

                    // Keeps three pages on each side of the current one alive, so switching
                    // between a few tabs does not rebuild their fragments.
                    mViewPager.setOffscreenPageLimit(3);
                    // The adapter is created once and afterwards only given the new groups; its
                    // POSITION_NONE override makes the pager rebuild every page.
                    if (thisViewPagerAda == null) {
                        thisViewPagerAda = new ThisViewPagerAda(getSupportFragmentManager(), payLists);
                        mViewPager.setAdapter(thisViewPagerAda);
                    } else {
                        thisViewPagerAda.setList(payLists);
                    }
                    // More than four fee types would crowd a fixed strip, so the tabs scroll
                    // instead.
                    if (payLists.size() > 4) {
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    }
                    tabLayout.setupWithViewPager(mViewPager);
                }
            }


        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The result of the payment screen started with code 1234 is not handled here; the refresh
        // happens in onResume instead.
        super.onActivityResult(requestCode, resultCode, data);
    }

    TextView dateStr;
    private void initViews() {
        dateStr = (TextView) findViewById(R.id.datestr);
        Calendar calendar = Calendar.getInstance();
        sdt = (calendar.get(Calendar.YEAR)-1)+"01";
        edt = String.valueOf(calendar.get(Calendar.YEAR))+String.format("%02d",calendar.get(Calendar.MONTH)+1);
        edt = (calendar.get(Calendar.YEAR)+1)+"12";
        // The last two assignments set the default range, from January 2000 to December 2099,
        // which lets the first load cover all bills.
        sdt="200001";
        edt="209912";
        // sdt and edt are "yyyyMM" strings: chars 0–3 are the year and 4–5 the month, as in
        // "自2000年01月至2099年12月".
        dateStr.setText("自"+sdt.substring(0,4)+"年"+sdt.substring(4,6)+"月至"+edt.substring(0,4)+"年"+edt.substring(4,6)+"月");
        findViewById(R.id.genggai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-element arrays let the two dialog callbacks share the chosen start and
                // end. The start dialog fills the start values before it opens the end dialog.
                final String[] startYear = new String[]{"2010"};
                final String[] startM = new String[]{"01"};
                final String[] endYear = new String[]{""};
                final String[] endM = new String[]{""};
                //new出一个日历类
                Calendar calendar = Calendar.getInstance();
                DatePickerDialog endDlg = new DatePickerDialog(
                        mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            // Each click builds a new pair of dialogs, so this flag only
                            // suppresses a second onDateSet from the same dialog instance.
                            Boolean mFired = false;
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                //用mFired记录是否已完成选择，忽略重复回调
                                if (mFired) {
                                    Log.i("PEW PEW", "Double fire occured. Silently-ish returning");
                                    return;
                                } else {
                                    mFired = true;
                                }
                                endYear[0] = String.valueOf(year);
                                // DatePicker months are 0-based, so September (monthOfYear 8)
                                // becomes "09" after adding 1 and zero-padding.
                                endM[0] = String.valueOf(monthOfYear+1>=10?monthOfYear+1:"0"+(monthOfYear+1));
                                // Compares the months as yyyyMM integers. For example, start
                                // 202303 and end 202201 give 202303 > 202201, so the range is
                                // rejected and nothing is reloaded.
                                if(Integer.parseInt(startYear[0]+startM[0]) > Integer.parseInt(endYear[0]+endM[0])) {
                                    Toast.makeText(mContext, "截止日期不可早于起止日期,请重新选择...", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                sdt = startYear[0]+startM[0];
                                edt = endYear[0]+endM[0];
                                dateStr.setText("自"+sdt.substring(0,4)+"年"+sdt.substring(4,6)+"月至"+edt.substring(0,4)+"年"+edt.substring(4,6)+"月");
                                Log.d("qqq", "eee");
                                // Reloads the bills for the same room with the new range; the day
                                // that was picked is ignored.
                                fillTabDataFromNet(""+Number);
                            }
                        },
                        //设置初始日期
                        calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        1);
                endDlg.setCancelable(false);
                endDlg.setTitle("请选择截止日期");
                // Opens first, preset to January 1 of the current year. It cannot be cancelled, so
                // the user has to pick a start date before the end dialog appears.
                DatePickerDialog startDlg = new DatePickerDialog(
                        mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            Boolean mFired = false;
                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                //用mFired记录是否已完成选择，忽略重复回调
                                if (mFired) {
                                    Log.i("PEW PEW", "Double fire occured. Silently-ish returning");
                                    return;
                                } else {
                                    mFired = true;
                                }
                                startYear[0] = String.valueOf(year);
                                startM[0] = String.valueOf(monthOfYear+1>=10?monthOfYear+1:"0"+(monthOfYear+1));
                                // The end dialog is only shown from here, so the "2010"/"01"
                                // defaults are replaced before any comparison.
                                endDlg.show();
                            }
                        },
                        //设置初始日期
                        calendar.get(Calendar.YEAR),
                        0,
                        1);
                startDlg.setCancelable(false);
                startDlg.setTitle("请选择起始日期");
                startDlg.show();

            }
        });
        // The position in this array is sent as query: 0 for all bills, 1 for bills in arrears, 2
        // for paid bills.
        final String billFilters[] = {"全部账单", "欠费账单", "已缴账单"};

        final TextView titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);

        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext).setItems(billFilters, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stores the filter for later reloads as well, such as date changes and
                        // the stale-data refetch.
                        query=String.valueOf(which);
                        titleTextView.setText(billFilters[which]+"▼");
                        fillTabDataFromNet(""+Number);
                    }
                }).show();
        }
        });
        // 缴费
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long temptime = System.currentTimeMillis();

                // Data more than five minutes old (300000 ms) is reloaded instead of paid, and the
                // user has to press the button again.
                if (temptime - thistime > 5*60*1000) {
                    fillTabDataFromNet("" + Number);
                    Toast.makeText(mContext, "重新获取了数据，请再次点击缴费", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A zero total, from an empty or "0"-code response, stops here and the button
                // stays enabled.
                if (sum==0){
                    Utils.showAlert(mContext, "没有要缴纳的费用");
                    return;
                }else {
                    Log.e("价格",""+sum);

                }
                // Disabled until onResume re-enables it, which prevents a second payment launch
                // while the payment screen is open.
                button.setEnabled(false);
                button.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                Bundle bundle;
                bundle = new Bundle();
                bundle.putString("title", "缴费");
                // The OrderId combines the room openid with a seconds timestamp, for example
                // "A1/1700000000", so repeated attempts for a room get different ids.
                bundle.putString("url", "http://pay.example:8088/api/cmbpay/CmbPayAliPay.ashx?ukey=" + User.getUserFromDb().uid+"&Amount="+sum+"&OrderId="+OpenId+"/"+Utils.getSecondTimestamp(new Date(System.currentTimeMillis())));
                bundle.putString("OpenId", OpenId);
                bundle.putString("feeids", feeids);
                bundle.putString("amount", ""+sum);
                // The result comes back through onActivityResult with the request code 1234.
                goToWithDataForResult(PayMethodActivity.class,bundle,1234);
            }
        });
        TextView dianhua = (TextView) findViewById(R.id.dianhua);
        dianhua.setText("客服电话："+User.getUserFromDb().LXDH);
        dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strips the 5-character "客服电话：" prefix added above, leaving only the number. The
                // DIAL action opens the dialer with the number filled in and does not place the
                // call.
                String num = dianhua.getText().toString().substring(5,dianhua.getText().toString().length());
                Intent intent = new Intent(
                        "android.intent.action.DIAL", Uri.parse("tel:"
                        + num));
                startActivity(intent);
            }
        });
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        // Fixed is the default mode; each load switches to scrollable when there are more than
        // four groups.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);


        mNumber1Text = (TextView) findViewById(R.id.number1);
        mNumber2Text = (TextView) findViewById(R.id.number2);
        mNumber3Text = (TextView) findViewById(R.id.number3);
        mNumber4Text = (TextView) findViewById(R.id.number4);
        mNumber5Text = (TextView) findViewById(R.id.number5);
        mNumber6Text = (TextView) findViewById(R.id.number6);
        mNumber7Text = (TextView) findViewById(R.id.number7);
    }

    /**
     * json转bean过程中会将需要使用的此内部类实例化
     */
    public static class ThisPay implements Serializable {
        /**
         * Total due for the entry. fillTabDataFromNet reads it from the first entry for the digit
         * display and the payment amount.
         */
        public float Amount;
        public List<ListBean> list;

        /**
         * Gson target for the bill response. Its list maps to the JSON "result" array, and
         * code/message come from BaseModel.
         */
        public class PayResult extends BaseModel {
            @SerializedName("result")
            public List<ThisPay> list;
        }

        public static class ListBean implements Serializable {
            public String Id;
            public int Xmid;
            public String RoomNum;
            public String OrderId;
            /**
             * Fee id collected into feeids when Mark3 is empty.
             */
            public String PayOpt;
            public float Money;
            public String PayType;
            public int Unit;
            /**
             * A value containing "0000000" routes the item to the red summary line instead of a
             * tab.
             */
            public String TypeId;
            /**
             * Groups items into tabs. It also picks the caption format in the list fragment:
             * water, electricity or other fees.
             */
            public String TypeName;
            public String Title;
            public String Opt1;
            public String Opt2;
            public String Opt3;
            public String Yzxm;
            public String Yzzh;
            public String Mark;
            public String Mark1;
            public String Mark2;
            public int PayState;
            /**
             * Empty means unpaid: the item's PayOpt joins feeids and its title is drawn black;
             * otherwise it is drawn grey.
             */
            public String Mark3;

            public String logDtStr;
            public Object ExpireDtStr;
            public Object PayDtStr;
            public int Ldbh;
        }
    }

    /**
     * Gets the user's bound rooms by posting the stored login credentials again. It returns early
     * when no user id is stored, which leaves the screen without a room or bills.
     */
    private void getRoomNumber() {
        if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
            return;
        }


        RequestParams params = new RequestParams();
        params.put("name", User.getUserFromDb().uid);

        params.put("pwd", User.getUserFromDb().localPwd);
        Log.e("MoreWindow", User.getUserFromDb().uid);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (!TextUtils.isEmpty(responseString))
                    Log.e("onFailure", "Account/UserLogin.ashx" + responseString);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    Log.e("onSuccess", "Account/UserLogin.ashx" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    String code = response.optString("code");
                    // Only code "1" is processed. Failures, other codes and parse errors are
                    // logged or ignored, and no dialog is shown.
                    if (!TextUtils.isEmpty(code) && code.equals("1")) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jo = (JSONObject) jsonArray.opt(i);
                            // OPENID holds all the bound rooms of the account as "|"-separated
                            // entries of the form "openid,label".
                            String openid = jo.optString("OPENID");
                            Log.e("Pay3", "获取的openid:" + openid);
                            // Each element of the result array opens its own dialog: the bind
                            // prompt when OPENID is empty, and the room picker otherwise.
                            if (openid.length() == 0) {
                                setFangJian();
                            } else {


                                String regex = "\\|";
                                // "|" is a regex metacharacter, so it is escaped to split on a
                                // literal bar. For example, "A1,101室|B2,202室" gives two entries.
                                String[] arr = openid.split(regex);
                                strings = new String[arr.length];
                                showStrings = new String[arr.length];
                                for (int j = 0; j < arr.length; j++) {
                                    String str = arr[j];
                                        strings[j] = str;
                                        showStrings[j] = str.substring(str.indexOf("|") + 1, str.length());
                                        // The label is the text after the first comma, so
                                        // "A1,101室" shows "101室", and an entry without a comma
                                        // shows the whole string.
                                        showStrings[j] = str.substring(str.indexOf(",") + 1, str.length());
                                        Log.e("---------222", strings[j]);
                                }
                                xunZe(strings, showStrings);
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 按费用类型分组的账单项
     */
    private class PayList {
        /**
         * The fee type name, used both as the grouping key and as the tab title.
         */
        String type;
        public List<ThisPay.ListBean> pays = new ArrayList<>();

    }

    /**
     * Feeds one fragment per fee-type group to the pager; the fragment gets that group's items as
     * a serialized argument.
     */
    class ThisViewPagerAda extends FragmentStatePagerAdapter {
        List<PayList> list;
        FragmentManager fm;

        public ThisViewPagerAda(FragmentManager fm, List
                list) {
            super(fm);
            this.list = list;
            this.fm = fm;


        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
            // fragments, so new data replaces pages at existing positions.
            return POSITION_NONE;
        }

        void setList(List
                             list) {
            this.list = list;
            // Swapping the list and notifying triggers that full rebuild; getCount and getItem
            // then read the new groups.
            this.notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment thisFg = new ThisPaymentList2Fragment();
            Bundle bd = new Bundle();
            // The group's ArrayList is passed as a Serializable, which is why ListBean implements
            // Serializable.
            bd.putSerializable("pay", (Serializable) list.get(position).pays);
            thisFg.setArguments(bd);
            return thisFg;
        }


        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).type;//返回页卡的标题
        }


    }

    /**
     * Shows the items of one fee type as a list. The items arrive in the "pay" argument and are
     * turned into display rows, each with a title, amount, period and expandable detail text.
     */
    public static class ThisPaymentList2Fragment extends Fragment {
        PaymentListAdapter adapter;
        private ListView mListView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_list_view2, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mListView = (ListView) getView().findViewById(R.id.list_view);
            // The argument has to be set by getItem before the fragment is attached, or this
            // lookup fails.
            pays = (List<ThisPay.ListBean>) getArguments().getSerializable("pay");
            setAdapter(pays);
        }


        List<ThisPay.ListBean> pays;

        private void setAdapter(List<ThisPay.ListBean> pays) {
            // Amounts use the same two-decimal pattern as the total, so 12.5 shows as "12.50".
            DecimalFormat df = new DecimalFormat("######0.00");
            final List<OwnerFee> ownerFees = new ArrayList<>();
            for (int i = 0; i < pays.size(); i++) {
                OwnerFee ownerFee = new OwnerFee();
                ownerFee.Title = pays.get(i).Title;
                ownerFee.money = String.valueOf(df.format(pays.get(i).Money));
                String opt1 = pays.get(i).Opt1;
                // An empty start reading shows as "0" in the period line; the end value Opt2 is
                // shown as it is.
                if ("".equals(opt1)) {
                    opt1 = "0";
                }
                ownerFee.time = "起：" + opt1 + "\n止：" + pays.get(i).Opt2;
                ownerFee.Mark1 = pays.get(i).Mark1;
                ownerFee.Mark3 = pays.get(i).Mark3;
                // The type name decides the caption: water and electricity show start–end
                // readings, "其它费" shows Mark1, and any other type gets an empty caption.
                if (pays.get(i).TypeName.contains("水费")) {
                    ownerFee.logDt_STR = "起止方数:" + pays.get(i).Opt1 + " 一";
                    ownerFee.logDt_STR2 = pays.get(i).Opt2;
                } else if (pays.get(i).TypeName.contains("电费")) {
                    ownerFee.logDt_STR = "起止数:" + pays.get(i).Opt1 + " 一";
                    ownerFee.logDt_STR2 = pays.get(i).Opt2;
                } else if (pays.get(i).TypeName.contains("其它费")) {
                    ownerFee.logDt_STR = pays.get(i).Mark1;
                } else ownerFee.logDt_STR = "";
                ownerFees.add(ownerFee);
            }
            // The adapter is created on the first call and later only refilled.
            if (adapter == null) {
                adapter = new PaymentListAdapter(getActivity(), ownerFees);
                mListView.setAdapter(adapter);
            } else {
                adapter.setList(ownerFees);
            }
        }


        /**
         * Display row built from one bill item, with the amount already formatted as text.
         */
        private class OwnerFee {
            public String Mark3;
            public String Fee;
            public String Mark1;
            public String Title;
            public String money;
            public String time;
            public String logDt_STR;
            public String logDt_STR2;
        }

        private class Holder {
            public TextView xiangqing;
            public TextView title;
            public TextView time;
            public TextView money;


        }

        /**
         * Standard list adapter over OwnerFee rows that reuses item views through a Holder stored
         * in the view tag.
         */
        private class PaymentListAdapter extends BaseAdapter {
            List list;
            Context context;

            public PaymentListAdapter(Context context, List list) {
                this.context = context;
                this.list = list;
            }

            void setList(List list) {
                this.list = list;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Object getItem(int position) {
                return list.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Holder holder;
                if (convertView == null) {
                    // A recycled view keeps its Holder in the tag, so the views are looked up only
                    // once per inflated row.
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_payment4, null);
                    holder = new Holder();
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.time = (TextView) convertView.findViewById(R.id.time);
                    holder.money = (TextView) convertView.findViewById(R.id.money);
                    holder.xiangqing = (TextView) convertView.findViewById(R.id.xiangqing);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();

                }
                final OwnerFee item = (OwnerFee) getItem(position);
                holder.title.setText(item.Title);
                holder.time.setText(item.time);
                holder.money.setText(item.money);
                holder.xiangqing.setText(item.Mark1);
                Drawable drawable;
                drawable = getResources().getDrawable(R.drawable.gantanhao);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // Items without Mark1 details get no warning icon and no click handler. Clearing
                // the listener stops a recycled row from keeping another item's toggle.
                if (TextUtils.isEmpty(item.Mark1)) {
                    holder.title.setCompoundDrawables(null, null, null, null);
                    convertView.setOnClickListener(null);

                } else {

                    holder.title.setCompoundDrawables(null, null, drawable, null);
                    // Tapping the row shows or hides the Mark1 detail text. The visibility stays
                    // on the view, so a recycled row starts in whatever state it was last left.
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (holder.xiangqing.getVisibility() == View.GONE) {
                                holder.xiangqing.setVisibility(View.VISIBLE);
                            } else {
                                holder.xiangqing.setVisibility(View.GONE);
                            }
                        }
                    });
                }
                // Matches the feeids rule: items with an empty Mark3 are shown as still to be
                // paid.
                if(TextUtils.isEmpty(item.Mark3)){
                    holder.title.setTextColor(Color.BLACK);
                }else {
                    holder.title.setTextColor(Color.GRAY);
                }
                return convertView;

            }


        }
    }

    /**
     * Bill filter index sent with each load. "0" matches the first filter entry, which lists all
     * bills.
     */
    String query = "0";
    String sdt = "";
    String edt = "";
    /**
     * Opens the room-binding page in the web view for the current user id. After returning,
     * onResume queries the rooms again, which picks up a new binding.
     */
    private void standbyInterface(){
        if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("title",getString(R.string.app_name));
        bundle.putString("url", "http://pay.example:8088/Api/Extention/bind-nlyx.aspx?ukey=" + User.getUserFromDb().uid);
        goToWithData(DefaultWebViewActivity.class, bundle);
    }
}

/*
 * Shows a user's fee bill for one room and starts payment for it. On each resume a login request
 * fetches the bound rooms: an empty binding opens a bind prompt, otherwise a room picker sets
 * Number and calls fillTabDataFromNet. The date-range picker and the bill filter in the title also
 * call fillTabDataFromNet. That loader fills the seven-box amount display, groups bill items by
 * TypeName into PayList tabs served by ThisViewPagerAda and ThisPaymentList2Fragment, and records
 * sum, feeids and thistime. The pay button reads those three fields to decide whether to refetch,
 * warn about a zero total or open the payment web page.
 */
package com.android.tlkj.wuyou.ui.isnew;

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
import com.android.tlkj.wuyou.ui.activity.CMBWebActivity;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;
import com.android.tlkj.wuyou.ui.view.MyViewPager;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Payment4Activity extends ToolbarActivity {
    private LinearLayout llContent;
    private TextView tvHint;
    private Button button;
    /**
     * Wall-clock milliseconds of the last fee load that passed the code check; the pay button
     * compares it with a five-minute window. It starts at 0, so a tap before any load is always
     * treated as stale and triggers a refetch.
     */
    private long thistime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment4);
        setSupportActionBar(mToolbar);
        llContent = (LinearLayout) findViewById(R.id.ll_content);
        tvHint = (TextView) findViewById(R.id.tv_hint);
        button = (Button) findViewById(R.id.setting_exit);
        setupToolbar();
        initViews();
    }

    private MyViewPager mViewPager;
    /**
     * Seven amount boxes, left to right. In the initNumber methods, boxes 6 and 7 get the two
     * decimal digits and the integer digits fill boxes 1–5 from the right, with unused leading
     * boxes hidden.
     */
    private TextView mNumber1Text;
    private TextView mNumber2Text;
    private TextView mNumber3Text;
    private TextView mNumber4Text;
    private TextView mNumber5Text;
    private TextView mNumber6Text;
    private TextView mNumber7Text;

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, including coming back from the payment page, so the
        // room prompt appears again and the bill is reloaded once a room is chosen.
        getRoomNumber();
        // Undoes the disabled, gray state the pay button enters just before it opens the payment
        // page.
        button.setEnabled(true);
        button.setBackground(getResources().getDrawable(R.drawable.btn_login));
    }

    /**
     * Shows a single-choice room dialog. The chosen index, not the label, is what later goes out
     * as idx. Number is reset to 0 first because the list preselects item 0, and confirming
     * without touching the list keeps that index.
     */
    private void xunZe(final String[] strings) {
        Number = 0;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.ic_launcher);
        builder.setTitle("请选择房间号");
        builder.setSingleChoiceItems(strings, 0,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Payment4Activity.this, "您选择的房间是：" + strings[which], Toast.LENGTH_SHORT).show();
                        Number = which;
                    }
                }
        );
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("get_ownerFeeList", "" + which);
                fillTabDataFromNet("" + Number);
            }
        });
        // Instead of loading a bill, this button sends the user to the room-binding page.
        builder.setNegativeButton("请重新绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                standbyInterface();
            }
        });

        builder.show();
    }

    /**
     * Shown when the login response has an empty OPENID. The dialog cannot be cancelled, so the
     * user either opens the binding page or leaves this activity.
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
     * Fills all seven boxes from an 8-character amount such as "12345.67". Indexes 0–4 go to boxes
     * 1–5, index 5 (the decimal point) is skipped, and indexes 6–7 go to boxes 6–7.
     */
    public void initNumber(char[] number) {
        mNumber1Text.setText(String.valueOf(number[0]));
        mNumber2Text.setText(String.valueOf(number[1]));
        mNumber3Text.setText(String.valueOf(number[2]));
        mNumber4Text.setText(String.valueOf(number[3]));
        mNumber5Text.setText(String.valueOf(number[4]));
        mNumber6Text.setText(String.valueOf(number[6]));
        mNumber7Text.setText(String.valueOf(number[7]));
    }

    /**
     * For a 7-character amount such as "1234.56": box 1 is hidden, indexes 0–3 go to boxes 2–5,
     * the point at index 4 is skipped, and indexes 5–6 are the cents.
     */
    public void initNumber7(char[] number) {
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setText(String.valueOf(number[0]));
        mNumber3Text.setText(String.valueOf(number[1]));
        mNumber4Text.setText(String.valueOf(number[2]));
        mNumber5Text.setText(String.valueOf(number[3]));
        mNumber6Text.setText(String.valueOf(number[5]));
        mNumber7Text.setText(String.valueOf(number[6]));
    }

    /**
     * For a 6-character amount such as "123.45": boxes 1–2 are hidden, indexes 0–2 go to boxes
     * 3–5, the point at index 3 is skipped, and indexes 4–5 are the cents.
     */
    public void initNumber6(char[] number) {
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setText(String.valueOf(number[0]));
        mNumber4Text.setText(String.valueOf(number[1]));
        mNumber5Text.setText(String.valueOf(number[2]));
        mNumber6Text.setText(String.valueOf(number[4]));
        mNumber7Text.setText(String.valueOf(number[5]));
    }

    /**
     * For a 5-character amount such as "12.34": boxes 1–3 are hidden, indexes 0–1 go to boxes 4–5,
     * and indexes 3–4 are the cents.
     */
    public void initNumber5(char[] number) {
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setText(String.valueOf(number[0]));
        mNumber5Text.setText(String.valueOf(number[1]));
        mNumber6Text.setText(String.valueOf(number[3]));
        mNumber7Text.setText(String.valueOf(number[4]));
    }

    /**
     * For a 4-character amount such as "1.23", the shortest text the "######0.00" pattern
     * produces: box 5 gets the single integer digit, and boxes 6–7 get indexes 2–3.
     */
    public void initNumber4(char[] number) {
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setText(String.valueOf(number[0]));
        mNumber6Text.setText(String.valueOf(number[2]));
        mNumber7Text.setText(String.valueOf(number[3]));
    }

    public void initNumber3(char[] number) {
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setVisibility(View.GONE);
        mNumber6Text.setText(String.valueOf(number[1]));
        mNumber7Text.setText(String.valueOf(number[2]));
    }

    public void initNumber2(char[] number) {
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setVisibility(View.GONE);
        mNumber6Text.setText(String.valueOf(number[0]));
        mNumber7Text.setText(String.valueOf(number[1]));
    }

    public void initNumber1(char[] number) {
        mNumber1Text.setVisibility(View.GONE);
        mNumber2Text.setVisibility(View.GONE);
        mNumber3Text.setVisibility(View.GONE);
        mNumber4Text.setVisibility(View.GONE);
        mNumber5Text.setVisibility(View.GONE);
        mNumber6Text.setVisibility(View.GONE);
        mNumber7Text.setText(String.valueOf(number[0]));
    }

    /**
     * Makes every box visible again. It is called before each length-specific variant, because
     * those only hide boxes and never restore them, so a longer amount after a shorter one would
     * otherwise stay partly hidden.
     */
    public void initNumber00000() {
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
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gson model of one bill. Amount is the total due and list holds its items; fillTabDataFromNet
     * reads only the first ThisPay of a response.
     */
    public static class ThisPay implements Serializable {

        public float Amount;

        public List<ListBean> list;

        /**
         * One bill item. TypeName picks its tab and TypeId can turn it into a banner line. PayOpt
         * is collected into feeids, Mark3 decides whether it is collected and greyed, Mark1 holds
         * the expandable detail text, and Title, Money, Opt1 and Opt2 are displayed.
         */
        public static class ListBean implements Serializable{
            public String RoomNum;
            public String Id;
            public String TypeName;
            public String TypeId;
            public int Xmid;
            public String Title;
            public String Opt1;
            public String Opt2;
            public String Opt3;
            public String logDtStr;
            public Object ExpireDtStr;
            public Object PayDtStr;
            public float Money;
            public String Yzxm;
            public String Yzzh;
            public String Mark;
            public String OrderId;
            public int Ldbh;
            public int PayState;
            public String PayOpt;
            public String PayType;
            public int Unit;
            public String Mark1;
            public String Mark2;
            public String Mark3;
        }

        /**
         * Response envelope: code and message come from BaseModel, and the JSON "result" array
         * maps to list.
         */
        public class PayResult extends BaseModel {
            @SerializedName("result")
            public List<ThisPay> list;
        }
    }

    /**
     * Requests the bill for room index strdata with the current filter and yyyyMM range, then
     * rebuilds the amount display, the banner line and the tabs. It also sets sum, feeids and
     * thistime, which the pay button depends on.
     */
    private void fillTabDataFromNet(final String strdata) {
        Log.e("get_ownerFeeList.ashx1", strdata);
        AsyncHttpHelper.post("api/get_ownerFeeList.ashx?ukey=" + User.getUserFromDb().uid + "&idx=" + strdata + "&query=" + query + "&sdt=" + sdt + "&edt=" + edt,
                null, new ProgressResponseHandler(this) {
                    @Override
                    public void onResponseString(String responseString) {
                        // Reset before parsing, so an error or empty response leaves sum at 0 and
                        // feeids empty; the pay button then shows the "nothing to pay" dialog
                        // rather than paying with old values.
                        feeids = "";
                        sum = 0;
                        Log.e("get_ownerFeeList.ashx", responseString);
                        ThisPay.PayResult result = GsonUtils.fromJson(responseString, ThisPay.PayResult.class);
                        try {
                            Log.e("get_ownerFeeListmessage", result.message);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A null body, a missing code or code "0" hides the content and shows the
                        // server message in tvHint instead.
                        if (result == null || result.code == null || result.code.equals("0")) {
                            llContent.setVisibility(View.GONE);
                            tvHint.setVisibility(View.VISIBLE);
                            tvHint.setText(result == null ? null : result.message);
                            return;
                        } else {
                            llContent.setVisibility(View.VISIBLE);
                            tvHint.setVisibility(View.GONE);
                        }
                        thistime = System.currentTimeMillis();
                        if (result != null) {
                            if (result.list == null) {
                                result.list = new ArrayList<>();
                            }
                            // A response with no bills hides the content and shows the wudingdan
                            // view instead of tabs.
                            if (result.list.size() == 0) {
                                llContent.setVisibility(View.GONE);
                                findViewById(R.id.wudingdan).setVisibility(View.VISIBLE);
                                return;
                            } else {
                                llContent.setVisibility(View.VISIBLE);
                                findViewById(R.id.wudingdan).setVisibility(View.GONE);
                            }
                            // The amount paid is the first bill's Amount as given by the server,
                            // not a sum of the item Money values.
                            sum = result.list.get(0).Amount;
                            // The pattern always gives two decimals: 5 becomes "5.00" (length 4).
                            // 123456.789 becomes "123456.79" (length 9), which fails the length
                            // check and leaves the boxes as they were.
                            DecimalFormat df = new DecimalFormat("######0.00");
                            char[] number = df.format(result.list.get(0).Amount).toCharArray();
                            int strLength = number.length;
                            if (number != null && strLength != 0 && strLength < 9) {
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                initNumber00000();
                                if (strLength == 8) {
                                    initNumber(number);
                                }
                                if (strLength == 7) {
                                    initNumber7(number);
                                }
                                if (strLength == 6) {
                                    initNumber6(number);
                                }
                                if (strLength == 5) {
                                    initNumber5(number);
                                }
                                if (strLength == 4) {
                                    initNumber4(number);
                                }
                                if (strLength == 3) {
                                    initNumber3(number);
                                }
                                if (strLength == 2) {
                                    initNumber2(number);
                                }
                                if (strLength == 1) {
                                    initNumber1(number);
                                }
                            }
                            List<PayList> payLists = new ArrayList<>();
                            // Items whose Mark3 is empty contribute their PayOpt to feeids, which
                            // the payment page receives as the list of fees to settle.
                            for (ThisPay.ListBean pay : result.list.get(0).list) {
                                if (TextUtils.isEmpty(pay.Mark3)) {
                                    feeids = feeids + pay.PayOpt + ",";
                                }
                                // An item whose TypeId contains "0000000" becomes a red line in
                                // layout1 instead of a tab entry, and is left out of the grouping
                                // that follows.
                                if (pay.TypeId.contains("0000000")) {
                                    LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout1);
                                    // The 1234 tag marks the banner so that repeated loads replace
                                    // its text instead of adding another TextView; it is inserted
                                    // at child index 1.
                                    if (linearLayout.findViewWithTag(1234) == null) {
                                        TextView textView = new TextView(Payment4Activity.this);
                                        textView.setTag(1234);
                                        textView.setText(pay.Title + "    " + pay.Money+ "元");
                                        textView.setTextColor(Color.RED);
                                        textView.setGravity(Gravity.CENTER);
                                        linearLayout.addView(textView, 1, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    } else {
                                        ((TextView) linearLayout.findViewWithTag(1234)).setText(pay.Title + "    " + pay.Money+ "元");
                                    }
                                    continue;
                                }
                                // Groups items by TypeName in first-seen order. For example, item
                                // types A, B, A give two tabs: A with two items and B with one.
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
                            }

                            if (payLists == null || payLists.size() == 0) {
                                return;
                            }
                            // Drops the trailing comma, so "x,y," becomes "x,y".
                            if (feeids.length() > 1) {
                                feeids = feeids.substring(0, feeids.length() - 1);
                            }
                            for (PayList payList : payLists) {
                                for (ThisPay.ListBean pay : payList.pays) {
                                    Log.d(pay.TypeName, pay.Title + pay.Opt1);
                                }
                            }
                            mViewPager.setOffscreenPageLimit(3);
                            // The adapter is created once. Later loads hand it the new list, which
                            // together with POSITION_NONE rebuilds every page.
                            if (thisViewPagerAda == null) {
                                thisViewPagerAda = new ThisViewPagerAda(getSupportFragmentManager(), payLists);
                                mViewPager.setAdapter(thisViewPagerAda);
                            } else {
                                thisViewPagerAda.setList(payLists);
                            }
                            // More than four groups switch the tabs to scrolling; four or fewer
                            // share the width.
                            if (payLists.size() > 4)
                                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                            else
                                tabLayout.setTabMode(TabLayout.MODE_FIXED);
                            tabLayout.setupWithViewPager(mViewPager);
                        }
                    }
                }
        );
    }

    TabLayout tabLayout;
    ThisViewPagerAda thisViewPagerAda;
    /**
     * Index of the room picked in xunZe, sent as idx both to the bill request and to the payment
     * page.
     */
    private int Number = 0;
    private String[] strings;
    /**
     * Comma-separated PayOpt values of the unmarked items from the last load.
     */
    private String feeids = "";
    /**
     * Total of the last loaded bill; 0 makes the pay button refuse to pay.
     */
    float sum = 0;

    class ThisViewPagerAda extends FragmentStatePagerAdapter {

        List<PayList> list;
        FragmentManager fm;

        public ThisViewPagerAda(FragmentManager fm, List list) {
            super(fm);
            this.list = list;
            this.fm = fm;
        }

        //防止notifyDataSetChanged不刷新
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        void setList(List list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            //得到缓存的fragment
            return super.instantiateItem(container, position);
        }

        /**
         * Each page gets its group's items as the Serializable "pay" argument, which
         * ThisPaymentList2Fragment reads in onActivityCreated.
         */
        @Override
        public Fragment getItem(int position) {
            ThisPaymentList2Fragment thisPaymentList2Fragment = new ThisPaymentList2Fragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("pay", (Serializable) list.get(position).pays);
            thisPaymentList2Fragment.setArguments(bundle);
            return thisPaymentList2Fragment;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return list.get(position).type;
        }
    }

    /**
     * query is the bill-filter index "0", "1" or "2" picked from the title dialog; sdt and edt are
     * six-character yyyyMM bounds.
     */
    String query = "0";
    String sdt = "";
    String edt = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    TextView dateStr;

    private void initViews() {
        dateStr = (TextView) findViewById(R.id.datestr);
        Calendar calendar = Calendar.getInstance();
        // The default range runs from January of the previous year to December of the next: for
        // year Y, sdt is "(Y-1)01" and edt is "(Y+1)12".
        sdt = String.valueOf((calendar.get(Calendar.YEAR) - 1) + "01");
        edt = String.valueOf(calendar.get(Calendar.YEAR)) + String.format("%02d", calendar.get(Calendar.MONTH) + 1);
        edt = String.valueOf(calendar.get(Calendar.YEAR) + 1 + "12");
        // The substring calls need sdt and edt to be exactly yyyyMM; a shorter string would throw.
        dateStr.setText("自" + sdt.substring(0, 4) + "年" + sdt.substring(4, 6) + "月至" + edt.substring(0, 4) + "年" + edt.substring(4, 6) + "月");
        findViewById(R.id.genggai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One-element arrays let the anonymous date listeners write values that the other
                // listener then reads.
                final String[] startYear = {"2010"};
                final String[] startM = {"01"};

                final String[] endYear = {""};
                final String[] endM = {""};
                Calendar calendar = Calendar.getInstance();
                // The end-date picker opens on the current year and month. It is shown only from
                // the start picker's callback, so the start month is always set before this
                // listener runs.
                final android.app.DatePickerDialog endDlg = new android.app.DatePickerDialog(mContext, new android.app.DatePickerDialog.OnDateSetListener() {
                    Boolean mFired = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // The flag makes this listener act only once per dialog; any further
                        // onDateSet call is ignored. A fresh dialog, and flag, is built on each
                        // tap.
                        if (mFired) {
                            Log.i("PEW PEW", "Double fire occured. Silently-ish returning");
                            return;
                        }
                        mFired = true;
                        endYear[0] = String.valueOf(year);
                        // Pads the month to two digits: monthOfYear 2 gives "03", and 10 gives
                        // "11".
                        endM[0] = String.valueOf(monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1));

                        // Compares yyyyMM as integers. A start of 202305 and an end of 202212 is
                        // rejected with a toast, and the range and data stay unchanged.
                        if (Integer.parseInt(startYear[0] + startM[0]) > Integer.parseInt(endYear[0] + endM[0])) {
                            Toast.makeText(mContext, "截止日期不可早于起止日期,请重新选择...", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        sdt = startYear[0] + startM[0];
                        edt = endYear[0] + endM[0];
                        dateStr.setText("自" + sdt.substring(0, 4) + "年" + sdt.substring(4, 6) + "月至" + edt.substring(0, 4) + "年" + edt.substring(4, 6) + "月");
                        Log.d("qqq", "eee");
                        fillTabDataFromNet(String.valueOf(Number));
                    }

                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                endDlg.setCancelable(false);
                endDlg.setTitle("请选择截止日期");

                // The start picker opens on January 1 of the current year. Its callback shows
                // endDlg, which forces the order start date, then end date.
                final android.app.DatePickerDialog startDlg = new android.app.DatePickerDialog(mContext, new android.app.DatePickerDialog.OnDateSetListener() {
                    Boolean mFired = false;

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (mFired) {
                            Log.i("PEW PEW", "Double fire occured. Silently-ish returning");
                            return;
                        }
                        mFired = true;
                        startYear[0] = String.valueOf(year);
                        startM[0] = String.valueOf(monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1));
                        endDlg.show();


                    }

                }, calendar.get(Calendar.YEAR), 0, 1);
                startDlg.setCancelable(false);
                startDlg.setTitle("请选择起始日期");
                startDlg.show();
            }
        });
        // The position of the chosen label, 0 to 2, becomes query, and the title shows that label.
        final String billFilters[] = new String[]{"全部账单", "欠费账单", "已缴账单"};
        final TextView titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setItems(billFilters, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                query = String.valueOf(i);
                                titleTextView.setText(billFilters[i] + "▼");
                                fillTabDataFromNet(String.valueOf(Number));
                            }
                        })
                        .show();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Long temptime = System.currentTimeMillis();
                // 300000 ms is five minutes. Older data is reloaded instead of paid, and the user
                // has to tap again.
                if ((temptime - thistime) > 300000) {
                    fillTabDataFromNet(String.valueOf(Number));
                    Toast.makeText(mContext, "重新获取了数据，请再次点击缴费", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sum == 0) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.hint)
                            .setMessage("没有要缴纳的费用")
                            .setPositiveButton(R.string.confirm, null)
                            .show();
                    return;
                }
                Log.e("价格", sum + "");
                // The button stays disabled until onResume re-enables it, which blocks a second
                // payment launch while the payment page is open.
                button.setEnabled(false);
                button.setBackground(getResources().getDrawable(R.drawable.btn_gray));
                // The payment page gets the user id, room index, feeids and sum from the last
                // load. Request code 1234 has no handling beyond the default onActivityResult.
                startActivityForResult(new Intent(Payment4Activity.this, CMBWebActivity.class)
                        .putExtra("title", "缴费")
                        .putExtra("url", "http://service.example:8088/api/payTypeSel.aspx?ukey=" + User.getUserFromDb().uid + "&idx=" + Number + "&feeids=" + feeids + "&amount=" + sum), 1234);
            }
        });
        TextView dianhua = (TextView) findViewById(R.id.dianhua);

        dianhua.setText("联系电话：" + User.getUserFromDb().LXDH);
        dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//                拨打电话
                String num = dianhua.getText().toString().substring(5, dianhua.getText().toString().length());
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + num));
                startActivity(intent);
            }
        });

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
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
     * Opens the room-binding web page for the current user; it does nothing when no user id is
     * stored.
     */
    private void standbyInterface() {

//       没登录就不跳转到网页
        if (TextUtils.isEmpty(User.getUserFromDb().uid))
            return;
        startActivity(new Intent(this, DefaultWebViewActivity.class).putExtra("url", "http://service.example:8088/Api/Extention/bind-qianxu.aspx?ukey=" + User.getUserFromDb().uid).putExtra("title", getString(R.string.app_name)));
    }

    /**
     * Logs in again with the stored id and password to read the bound rooms. It acts only on code
     * "1", and then handles each element of the "result" array.
     */
    private void getRoomNumber() {
        if (TextUtils.isEmpty(User.getUserFromDb().uid))
            return;
        RequestParams params = new RequestParams();
        params.put("name", User.getUserFromDb().uid);
        params.put("pwd", User.getUserFromDb().localPwd);
        Log.e("MoreWindow", User.getUserFromDb().uid);
        AsyncHttpHelper.post("Account/UserLogin.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                TextUtils.isEmpty(responseString);
            }

            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onSuccess(int i, Header[] headers, String s) {
                if (TextUtils.isEmpty(s))
                    return;
                try {
                    Log.e("MoreWindow", "standbyInterface--onSuccess" + s);
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.optString("code");
                    if (TextUtils.isEmpty(code) || !code.equals("1"))
                        return;
                    JSONArray array = jsonObject.getJSONArray("result");
                    for (int k = 0; k < array.length(); k++) {
                        JSONObject jsonObject1 = (JSONObject) array.opt(k);
                        String openid = jsonObject1.optString("OPENID");
                        Log.e("Pay3", openid + "........");
                        // An empty OPENID means no room is bound, so the bind prompt is shown
                        // instead of the room picker.
                        if (openid.length() == 0) {
                            // 房间号还没绑
                            setFangJian();
                        } else {
                            // Splits on "|". The pieces contain no "|", so indexOf returns -1 and
                            // substring(0) keeps each whole piece: "A|B" gives the room labels
                            // {"A","B"}.
                            String[] stringArray = openid.split("\\|");
                            Payment4Activity.this.strings = new String[stringArray.length];
                            for (int l = 0; l < stringArray.length; l++) {
                                String openidUnit = stringArray[l];
                                Payment4Activity.this.strings[l] = openidUnit.substring(openidUnit.indexOf("|") + 1, openidUnit.length());

                            }
                            // Called once per result element, so several elements open several
                            // room dialogs.
                            Payment4Activity.this.xunZe(strings);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * One tab page: it lists the bill items passed in its "pay" argument.
     */
    public static class ThisPaymentList2Fragment extends Fragment {
        private ListView mListView;
        List<ThisPay.ListBean> pays;
        PaymentListAdapter adapter;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_list_view2, container, false);
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            mListView = (ListView) getView().findViewById(R.id.list_view);
            pays = (List<ThisPay.ListBean>) getArguments().getSerializable("pay");

            setAdapter(pays);

        }

        /**
         * Converts each ListBean into an OwnerFee row. It reuses the existing adapter when there
         * is one, so a repeated call replaces the rows instead of creating a new adapter.
         */
        private void setAdapter(List<ThisPay.ListBean> pay) {
            List<OwnerFee> ownerFees = new ArrayList<>();
            for (int i = 0; i < pay.size(); i++) {
                OwnerFee ownerFee = new OwnerFee();
                ownerFee.Title = pay.get(i).Title;
                ownerFee.money = String.valueOf(pay.get(i).Money);
                // Shows Opt1 and Opt2 as two lines of start and end values.
                ownerFee.time = "起：" + pay.get(i).Opt1 + "\n" + "止：" + pay.get(i).Opt2;
                //点开题目的时候显示的文字
                ownerFee.Mark1 = pay.get(i).Mark1;
                //这个不为空的时候题目变颜色
                ownerFee.Mark3 = pay.get(i).Mark3;
                // Three TypeName substrings choose what logDt_STR holds: Opt1 with a prefix for
                // the first two, Mark1 for the third, and an empty string for anything else.
                if (pay.get(i).TypeName.contains("水费")) {
                    ownerFee.logDt_STR = "起止方数:" + pay.get(i).Opt1+ " 一";
                    ownerFee.logDt_STR2 = pay.get(i).Opt2;

                } else if (pay.get(i).TypeName.contains("电费")) {
                    ownerFee.logDt_STR = "起止数:" + pay.get(i).Opt1+ " 一";
                    ownerFee.logDt_STR2 = pay.get(i).Opt2;
                } else {
                    if (pay.get(i).TypeName.contains("其它费")) {
                        ownerFee.logDt_STR = pay.get(i).Mark1;
                    }else
                        ownerFee.logDt_STR = "";
                }
                ownerFees.add(ownerFee);
            }
            if (adapter == null) {
                adapter = new PaymentListAdapter(getActivity(), ownerFees);
                mListView.setAdapter(adapter);
            } else {
                adapter.setList(ownerFees);
            }
        }

        private class PaymentListAdapter extends BaseAdapter {
            Context context;
            List list;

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
            public Object getItem(int i) {
                return list.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            /**
             * Reuses recycled rows through the Holder stored as the view tag, so every field and
             * listener must be set again for each position.
             */
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                Holder holder;
                if (view == null) {
                    view = LayoutInflater.from(context).inflate(R.layout.item_payment4, null);
                    holder = new Holder();
                    holder.title = (TextView) view.findViewById(R.id.title);
                    holder.time = (TextView) view.findViewById(R.id.time);
                    holder.money = (TextView) view.findViewById(R.id.money);
                    holder.xiangqing = (TextView) view.findViewById(R.id.xiangqing);
                    view.setTag(holder);
                } else {
                    holder = (Holder) view.getTag();
                }
                final Holder finalHolder = holder;
                OwnerFee ownerFee = (OwnerFee) getItem(i);
                holder.title.setText(ownerFee.Title);
                holder.time.setText(ownerFee.time);
                holder.money.setText(ownerFee.money);
                holder.xiangqing.setText(ownerFee.Mark1);
                Drawable drawable = getResources().getDrawable(R.drawable.gantanhao);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // Rows without Mark1 lose both the icon and the click listener. Without this, a
                // recycled view could keep the previous row's toggle.
                if (TextUtils.isEmpty(ownerFee.Mark1)) {
                    holder.title.setCompoundDrawables(null, null, null, null);
                    view.setOnClickListener(null);
                } else {
                    holder.title.setCompoundDrawables(null, null, drawable, null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the row shows or hides the Mark1 detail text.
                            if (finalHolder.xiangqing.getVisibility() == View.GONE)
                                finalHolder.xiangqing.setVisibility(View.VISIBLE);
                            else
                                finalHolder.xiangqing.setVisibility(View.GONE);
                        }
                    });
                }

                // A non-empty Mark3 greys the title; these are the same items that
                // fillTabDataFromNet leaves out of feeids.
                if (TextUtils.isEmpty(ownerFee.Mark3)) {
                    holder.title.setTextColor(Color.BLACK);
                } else {
                    holder.title.setTextColor(Color.GRAY);
                }
                return view;
            }
        }

        private class Holder {
            public TextView xiangqing;
            public TextView title;
            public TextView time;
            public TextView money;
        }

        private class OwnerFee {
            public String Title;
            public String logDt_STR;
            public String logDt_STR2;
            public String time;
            public String money;
            public String Mark1;
            public String Mark3;
            public String Fee;
        }
    }

    /**
     * One tab: its TypeName label and the items of that type in response order.
     */
    private class PayList {
        String type;
        List<ThisPay.ListBean> pays = new ArrayList<>();
    }
}

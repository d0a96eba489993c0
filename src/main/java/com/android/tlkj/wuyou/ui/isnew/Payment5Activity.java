/*
 * Shows a signed-in owner's property fee bill for one bound room and sends the owner to a web
 * payment page. On each resume it logs in again to fetch the bound rooms, then asks the user
 * either to pick one or to bind one. fillTabDataFromNet then loads the bill for the chosen room
 * index, using the filter in query and the yyyyMM range in sdt and edt. The response sets sum,
 * feeids and thistime, which the pay button reads later. It also fills a seven-slot digit display
 * with the total and groups the items by type into ViewPager tabs, each tab a fragment listing its
 * items.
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

public class Payment5Activity extends ToolbarActivity {

    /**
     * Time in milliseconds of the last response that had items. The pay button compares against it
     * and refetches when it is more than five minutes old.
     */
    private long thistime = 0L;

    /**
     * Index of the chosen room in the dialog list. It is sent as idx with the bill request and
     * with the payment URL.
     */
    private int Number = 0;

    /**
     * Room labels split from the OPENID value in the login response, shown as dialog choices.
     */
    private String[] strings;

    /**
     * Comma-separated PayOpt values of the items without Mark3, passed to the payment page. It is
     * reset on every response.
     */
    private String feeids = "";
    /**
     * Amount of the first result entry, reset to zero on every response. The pay button refuses to
     * open the payment page while it is zero.
     */
    float sum = 0.00f;
    private LinearLayout llContent;
    private TextView tvHint;
    private Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
     * Runs on first start and again when the user returns from the payment page. The button was
     * disabled and grayed when payment started, so it is re-enabled here, and the rooms and bill
     * are reloaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        getRoomNumber();
        button.setEnabled(true);
        button.setBackground(getResources().getDrawable(R.drawable.btn_login));

    }

    /**
     * Number is reset to match the preselected index 0, so confirming without tapping a room loads
     * the first room.
     */
    private void xunZe(final String[] strings) {
        Number = 0;
        //参数介绍
        //第一个参数：上下文
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置图标
        builder.setIcon(R.drawable.ic_launcher);
        //设置标题
        builder.setTitle("请选择房间号");
        //参数介绍
        //第一个参数：弹出框的信息集合，一般为字符串集合
        //第二个参数：被默认选中的，一个整形参数，表示数组的下标
        //第三个参数：点中选项后的切换器
        builder.setSingleChoiceItems(strings, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                //点中某个选项后得到下标值
                Toast.makeText(Payment5Activity.this, "您选择的房间是：" + strings[which], Toast.LENGTH_SHORT).show();
                // Only stores the choice; nothing is loaded until the positive button is pressed.
                Number = which;
            }
        });

        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log.e("get_ownerFeeList", "" + which);
                // Loads the bill for the stored index, not for which, which is the button's own
                // id.
                fillTabDataFromNet("" + Number);
            }
        });

        builder.setNegativeButton("请重新绑定房间", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                standbyInterface();
            }
        });
        //提示框显示
        builder.show();
    }


    /**
     * Not cancelable, so the user must either open the binding page or leave this screen.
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
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();
            }
        })
                .show();
    }

    /**
     * Eight characters means five integer digits, the point at index 5, then two decimals. The
     * point is skipped, and slots 1–5 get the integer digits while slots 6–7 get the cents.
     * Example: 12345.67 becomes "12345.67", and '6','7' go to slots 6 and 7.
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
     * Seven characters put the point at index 4, so slot 1 is hidden. Example: 1234.5 formats as
     * "1234.50"; slots 2–5 show 1,2,3,4 and slots 6–7 show 5,0.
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
     * Six characters, point at index 3. Slots 1–2 are hidden and the three integer digits go to
     * slots 3–5. Example: "123.45".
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
     * Five characters, point at index 2. Slots 1–3 are hidden. Example: "12.34" shows 1,2 in slots
     * 4–5 and 3,4 in slots 6–7.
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
     * Four characters, point at index 1, one integer digit. Example: "0.50" shows 0 in slot 5 and
     * 5,0 in slots 6–7.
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
     * Restores all seven slots before each fill, because the length-specific methods only hide
     * slots. Without this, a shorter earlier amount would leave slots hidden for a longer one.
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

    String query = "0";//0全部 1欠费 2已缴
    String sdt = "",edt = "";

    /**
     * strdata is the room index. The query string also carries the user key, the bill filter and
     * the yyyyMM start and end, all built from the current field values at call time.
     */
    private void fillTabDataFromNet(final String strdata) {
        Log.e("get_ownerFeeList.ashx1", strdata);

        AsyncHttpHelper.post("api/get_ownerFeeList.ashx?ukey=" + User.getUserFromDb().uid +
                "&idx=" + strdata+"&query="+query +"&sdt="+sdt+"&edt="+edt,null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                // Cleared before parsing so that an error or empty response cannot leave an
                // earlier bill's fee ids or amount for the pay button.
                feeids = "";
                sum = 0.00f;
                Log.e("get_ownerFeeList.ashx", responseString);
                ThisPay.PayResult result = GsonUtils.fromJson(responseString, ThisPay.PayResult.class);
                // result may be null when parsing fails. The catch keeps the log line from
                // stopping the handler before the null check below.
                try {
                    Log.e("get_ownerFeeListmessage", result.message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // code and message are inherited from BaseModel. A null result or code, or code
                // "0", shows the message in the hint instead of the bill.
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

                    if (result.list.size() == 0) {
                        llContent.setVisibility(View.GONE);
                        findViewById(R.id.wudingdan).setVisibility(View.VISIBLE);
                        return;
                    } else {
                        llContent.setVisibility(View.VISIBLE);
                        findViewById(R.id.wudingdan).setVisibility(View.GONE);
                    }
                    // Only the first entry of the result list is used, both for the total and for
                    // the items below.
                    sum = result.list.get(0).Amount;
                    DecimalFormat df = new DecimalFormat("######0.00");
                    char[] number = df.format(result.list.get(0).Amount).toCharArray();
                    int strLength = number.length;

                    // The slot methods cover lengths one to eight. Strings of nine or more
                    // characters, meaning amounts of 100000.00 and up, leave the slots as they
                    // were.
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
                    // Groups are kept in order of first appearance. Example: items typed A, B, A
                    // give two tabs, A holding two items and B holding one.
                    List<PayList> list = new ArrayList<PayList>();
                    for (ThisPay.ListBean pay : result.list.get(0).list) {
                        // Items whose Mark3 is empty are the ones paid; the list adapter shows
                        // those items in black and the others in gray.
                        if (TextUtils.isEmpty(pay.Mark3)) {
                            feeids += pay.PayOpt + ",";
                        }
                        // Items whose TypeId contains "0000000" do not get a tab. They are shown
                        // as one red line at index 1 of layout1, found again through tag 1234, so
                        // later responses update that line instead of adding another.
                        if (pay.TypeId.contains("0000000")) {

                            LinearLayout layout1 = (LinearLayout)findViewById(R.id.layout1);
                            if (layout1.findViewWithTag(1234) == null) {
                                TextView textView = new TextView(Payment5Activity.this);
                                textView.setTag(1234);
                                textView.setText(pay.Title + "    " + pay.Money + "元");
                                textView.setTextColor(Color.RED);
                                textView.setGravity(Gravity.CENTER);
                                layout1.addView(textView, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            }else{
                                ((TextView) layout1.findViewWithTag(1234)).setText(pay.Title + "    " + pay.Money + "元");
                            }
                            continue;
                        }
                        boolean ishave = false;
                        for (PayList p : list) {
                            if (p.type.equals(pay.TypeName)) {
                                p.pays.add(pay);
                                ishave = true;
                                break;
                            }
                        }
                        if (!ishave) {
                            PayList p = new PayList();
                            p.type = pay.TypeName;
                            p.pays.add(pay);
                            list.add(p);
                        }
                    }


                    // Reached when every item was a summary item. The pager, tabs and fee-id
                    // trimming are then left as they were.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    // Drops the trailing comma, so "a,b," becomes "a,b".
                    if (feeids.length() > 1) {
                        feeids = feeids.substring(0, feeids.length() - 1);
                    }

                    for (PayList p : list) {
                        for (ThisPay.ListBean pay : p.pays) {
                            Log.d(pay.TypeName, pay.Title + pay.Opt1);
                        }
                    }
                    mViewPager.setOffscreenPageLimit(3);
                    // The adapter is created once and then given new groups. Its POSITION_NONE
                    // lets the pager rebuild every page.
                    if (thisViewPagerAda == null) {
                        thisViewPagerAda = new ThisViewPagerAda(getSupportFragmentManager(), list);
                        mViewPager.setAdapter(thisViewPagerAda);
                    } else {
                        thisViewPagerAda.setList(list);
                    }



                    // More than four groups would crowd fixed tabs, so they scroll instead.
                    if (list.size() > 4) {
                        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
                    } else {
                        tabLayout.setTabMode(TabLayout.MODE_FIXED);
                    }

                    // Called again after each load so the tab titles are rebuilt from the
                    // adapter's current groups.
                    tabLayout.setupWithViewPager(mViewPager);

                }

            }
        });
    }








    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initViews() {
        dateStr = (TextView) findViewById(R.id.datestr);
        Calendar c = Calendar.getInstance();
        sdt =(c.get(Calendar.YEAR))-1+""+"01";

        edt = String.valueOf(c.get(Calendar.YEAR)) + String.format("%02d", (c.get(Calendar.MONTH) + 1));

        edt =(c.get(Calendar.YEAR))+1+""+"12";

        // These last two assignments decide the range actually used: the first request and the
        // label cover 2000-01 through 2099-12.
        sdt="200001";
        edt="209912";

        // sdt and edt are always six characters (yyyyMM), so the fixed substrings pick out the
        // year and month.
        dateStr.setText("自" + sdt.substring(0, 4) + "年" + sdt.substring(4, 6) + "月至" + edt.substring(0, 4) + "年" + edt.substring(4, 6) + "月");


        // The start picker opens first and then opens the end picker. The one-element arrays let
        // the anonymous listeners write values that both listeners share.
        findViewById(R.id.genggai).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String[] startYear = {"2010"};
                final String[] startM = {"01"};
                final String[] endYear = {""};
                final String[] endM = {""};
                final Calendar calendar = Calendar.getInstance();
                final DatePickerDialog endDlg = new DatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            Boolean mFired = false;

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                // mFired stays true after the first callback, so each dialog
                                // accepts only one date. After a rejected range the user must tap
                                // genggai again to get new dialogs.
                                if (mFired) {
                                    Log.i("PEW PEW", "Double fire occured. Silently-ish returning");
                                    return;
                                }

                                mFired = true;
                                endYear[0] = String.valueOf(year);
                                // Months are zero-based in the picker and padded to two digits.
                                // Example: monthOfYear 2 becomes "03".
                                endM[0] = String.valueOf((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : Integer.valueOf(monthOfYear + 1));

                                // Concatenated yyyyMM strings compare correctly as integers.
                                // Example: 202403 > 202312, so that range is rejected and sdt and
                                // edt keep their old values.
                                if (Integer.parseInt(startYear[0] + startM[0]) > Integer.parseInt(endYear[0] + endM[0])) {
                                    Toast.makeText(mContext, "截止日期不可早于起止日期,请重新选择...", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                sdt = startYear[0] + startM[0];
                                edt = endYear[0] + endM[0];

                                dateStr.setText("自" + sdt.substring(0, 4) + "年" + sdt.substring(4, 6) + "月至" + edt.substring(0, 4) + "年" + edt.substring(4, 6) + "月");
                                Log.d("qqq", "eee");

                                // Reloads with the new range for the room that is currently
                                // chosen.
                                fillTabDataFromNet(String.valueOf(Number));
                            }
                        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                endDlg.setCancelable(false);
                endDlg.setTitle("请选择截止日期");


                DatePickerDialog startDlg = new DatePickerDialog(mContext,
                        new DatePickerDialog.OnDateSetListener() {
                            Boolean mFired = false;

                            @Override
                            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                if (mFired) {
                                    Log.i("PEW PEW", "Double fire occured. Silently-ish returning");
                                    return;
                                }
                                mFired = true;

                                startYear[0] = String.valueOf(year);
                                startM[0] = String.valueOf((monthOfYear + 1 < 10) ? "0" + (monthOfYear + 1) : Integer.valueOf(monthOfYear + 1));
                                endDlg.show();
                            }
                        }, calendar.get(Calendar.YEAR), 0, 1);
                startDlg.setCancelable(false);
                startDlg.setTitle("请选择起始日期");
                startDlg.show();
            }
        });

        final String []billFilters = new String[]{"全部账单","欠费账单","已缴账单"};
        final TextView titleTextView = (TextView) mToolbar.findViewById(R.id.titleText);
        titleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(mContext)
                        .setItems(billFilters, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The dialog index is sent as the filter: 0 for all bills, 1 for
                                // arrears, 2 for paid.
                                query = String.valueOf(i);
                                titleTextView.setText(billFilters[i]+"▼");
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
                // 1000 * 60 * 5 is 300000 ms. Data older than five minutes, or never loaded
                // (thistime 0), is fetched again, and the user must press the button a second
                // time.
                if (temptime - thistime > 1000 * 60 * 5) {
                    fillTabDataFromNet(String.valueOf(Number));
                    Toast.makeText(mContext, "重新获取了数据，请再次点击缴费", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (sum == 0.0f) {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.hint).setMessage("没有要缴纳的费用").setPositiveButton(R.string.confirm, null).show();
                    return;
                }
                Log.e("价格", "" + sum);
                // Disabled here to prevent a second payment launch; onResume turns it back on.
                button.setEnabled(false);
                button.setBackground(getResources().getDrawable(R.drawable.btn_gray));//表示一个无法使用的状态

                // The payment page gets the same room index as the bill, along with the fee ids
                // and total collected from the last response. Request code 1234 is not handled
                // beyond the default in onActivityResult.
                startActivityForResult(new Intent(Payment5Activity.this, CMBWebActivity.class)
                        .putExtra("title", "缴费")
                        .putExtra("url", "http://service.example:8088/api/payTypeSel.aspx" + "?ukey=" + User.getUserFromDb().uid +
                                "&idx=" + Number + "&feeids=" + feeids+"&amount="+sum), 1234);
            }
        });

        TextView dianhua = (TextView)findViewById(R.id.dianhua);
        dianhua.setText("联系电话："+User.getUserFromDb().LXDH);
        dianhua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //用intent启动拨打电话
                String num = dianhua.getText().toString().substring(5,dianhua.getText().toString().length());
                Intent intent = new Intent(Intent.ACTION_DIAL,  Uri.parse("tel:" + num));
                startActivity(intent);
            }

        });

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        mViewPager = (MyViewPager) findViewById(R.id.view_pager);


        // These seven views are the digit slots filled by the initNumber methods. The slots must
        // be bound before any response arrives.
        mNumber1Text = (TextView) this.findViewById(R.id.number1);
        mNumber2Text = (TextView) this.findViewById(R.id.number2);
        mNumber3Text = (TextView) this.findViewById(R.id.number3);
        mNumber4Text = (TextView) this.findViewById(R.id.number4);
        mNumber5Text = (TextView) this.findViewById(R.id.number5);
        mNumber6Text = (TextView) this.findViewById(R.id.number6);
        mNumber7Text = (TextView) this.findViewById(R.id.number7);

    }

    private void standbyInterface() {
        // Without a user key there is nothing to bind, so no page is opened.
        if (TextUtils.isEmpty(User.getUserFromDb().uid)) {
            return;
        }
        startActivity(new Intent(this, DefaultWebViewActivity.class)
                .putExtra("url", "http://service.example:8088/Api/Extention/bind-qianxu.aspx?ukey=" + User.getUserFromDb().uid)
                .putExtra("title", getString(R.string.app_name)));
    }

    /**
     * Logs in again with the stored uid and local password because the login response carries the
     * bound rooms. The success handler then opens either the room choice dialog or the binding
     * prompt.
     */
    private void getRoomNumber() {//登录后取得已绑定的房间号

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
                TextUtils.isEmpty(responseString);
            }

            @Override
            @TargetApi(11)
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (TextUtils.isEmpty(responseString)) {
                    return;
                }
                try {
                    Log.e("MoreWindow", "standbyInterface--onSuccess" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    String code = response.optString("code");
                    if (!TextUtils.isEmpty(code) && code.equals("1")) {
                        JSONArray jsonArray = response.getJSONArray("result");
                        // Each entry in result opens its own dialog: the binding prompt when
                        // OPENID is empty, otherwise the room choice.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String openid = ((JSONObject) jsonArray.opt(i)).optString("OPENID");
                            Log.e("Pay3", openid + "........");
                            if (openid.length() == 0) {
                                setFangJian();
                            } else {
                                //多个房间以"|"分隔
                                String[] arr = openid.split("\\|");
                                strings = new String[arr.length];
                                for (int j = 0; j < arr.length; j++) {
                                    String str = arr[j];
                                    // After the split a piece holds no "|", so indexOf returns -1
                                    // and the whole piece is kept. Example: "A101|B202" gives
                                    // {"A101", "B202"}.
                                    strings[j] = str.substring(str.indexOf("|") + 1, str.length());
                                }
                                xunZe(strings);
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
     * Turns each PayList group into one page, titled by the group's type.
     */
    class ThisViewPagerAda extends FragmentStatePagerAdapter {

        List<PayList> list;
        FragmentManager fm;

        public ThisViewPagerAda(FragmentManager fm, List<PayList> lst) {
            super(fm);
            list = lst;
            this.fm = fm;
        }


        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes notifyDataSetChanged drop every existing page, so
            // setList shows fresh fragments built from the new groups.
            return POSITION_NONE;
        }


        void setList(List<PayList> lst) {
            list = lst;
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            ThisPaymentList2Fragment fragment = new ThisPaymentList2Fragment();
            Bundle bundle = new Bundle();
            // Items reach the fragment through its arguments bundle. The cast relies on pays being
            // an ArrayList, which PayList creates.
            bundle.putSerializable("pay", (Serializable) list.get(position).pays);
            fragment.setArguments(bundle);
            return fragment;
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
     * One tab's worth of items sharing a TypeName.
     */
    private class PayList {
        String type;
        List<ThisPay.ListBean> pays = new ArrayList<ThisPay.ListBean>();
    }

    TabLayout tabLayout;
    ThisViewPagerAda thisViewPagerAda;
    private TextView mNumber1Text, mNumber2Text,
            mNumber3Text, mNumber4Text,
            mNumber5Text, mNumber6Text,
            mNumber7Text;

    private MyViewPager mViewPager;
    TextView dateStr;


    /**
     * One entry of the response: Amount is the total shown in the digit slots, and list holds the
     * fee items.
     */
    public static class ThisPay implements Serializable {
        public float Amount;


        public static class ListBean implements Serializable {

          //项目列表的信息
            public String OrderId;
            public String PayOpt;
            public String Id;
            public int Xmid;
            public int Unit;
            public String Opt1;
            public String Opt2;
            public String Mark;
            public String Mark1;
            public String Mark2;
            public String Mark3;
            public String PayType;
            public int PayState;
            public int Ldbh;
            public String RoomNum;
            public String Yzzh;
            public String Yzxm;
            public Object ExpireDtStr;
            public Object PayDtStr;
            public String TypeId;
            public String TypeName;
            public String Title;
            public float Money;
            public String logDtStr;


        }


        public List<ListBean> list;


        /**
         * A non-static inner class used only as a Gson target. The response's "result" array maps
         * to list, and code and message come from BaseModel.
         */
        public class PayResult extends BaseModel {

            @SerializedName("result")
            public List<ThisPay> list;
        }
    }

    /**
     * Lists the items of one fee type. Its items arrive as a Serializable list under "pay" in the
     * arguments.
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
            // Read in onActivityCreated, after the view is inflated, because the ListView comes
            // from getView().
            pays = (List<ThisPay.ListBean>) getArguments().getSerializable("pay");
            setAdapter(pays);

        }


        /**
         * Converts each fee item into a display row. The period is built as "起：Opt1", a newline,
         * then "止：Opt2". Money is shown with String.valueOf, so 12.5f becomes "12.5".
         */
        private void setAdapter(List<ThisPay.ListBean> pays) {
            List<ThisPaymentList2Fragment.OwnerFee> list = new ArrayList<>();
            for (int i = 0; i < pays.size(); i++) {
                ThisPaymentList2Fragment.OwnerFee bean = new ThisPaymentList2Fragment.OwnerFee();
                bean.Title = pays.get(i).Title;
                bean.money = String.valueOf(pays.get(i).Money);
                bean.time = "起：" + pays.get(i).Opt1 + "\n" + "止：" + pays.get(i).Opt2;

                bean.Mark1  = pays.get(i).Mark1;
                bean.Mark3  = pays.get(i).Mark3;
                // For water (水费) and electricity (电费) types, Opt1 and Opt2 are treated as meter
                // readings. The other-fee type (其它费) uses Mark1 instead, and every remaining type
                // gets an empty string.
                if(pays.get(i).TypeName.contains("水费")){
                    bean.logDt_STR = "起止方数:"+pays.get(i).Opt1+" 一";
                    bean.logDt_STR2 = pays.get(i).Opt2;
                }else if(pays.get(i).TypeName.contains("电费")){
                    bean.logDt_STR = "起止数:"+pays.get(i).Opt1+" 一";
                    bean.logDt_STR2 = pays.get(i).Opt2;
                }else if(pays.get(i).TypeName.contains("其它费")){
                    bean.logDt_STR = pays.get(i).Mark1;
                }else{
                    bean.logDt_STR = "";
                }

                list.add(bean);
            }
            if (adapter == null) {
                adapter = new PaymentListAdapter(getActivity(), list);
                mListView.setAdapter(adapter);
            } else {
                adapter.setList(list);
            }
        }

        private class OwnerFee {

            public String logDt_STR2;
            public String logDt_STR;
            public String Title;
            public String money;
            public String time;
            public String Fee ;
            public String Mark1;
            public String Mark3;
        }

        /**
         * Rows come from OwnerFee values, and each row's view is reused through a Holder stored in
         * its tag.
         */
        private class PaymentListAdapter extends BaseAdapter {

            Context context;

            public PaymentListAdapter(Context context, List<ThisPaymentList2Fragment.OwnerFee> list) {
                this.context = context;
                this.list = list;
            }


            void setList(List<ThisPaymentList2Fragment.OwnerFee> list) {
                this.list = list;
                notifyDataSetChanged();
            }

            List<ThisPaymentList2Fragment.OwnerFee> list;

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

            @Override
            public View getView( int i, View view, ViewGroup viewGroup) {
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

                final ThisPaymentList2Fragment.OwnerFee item = (ThisPaymentList2Fragment.OwnerFee) getItem(i);
                holder.title.setText(item.Title);
                holder.time.setText(item.time);
                holder.money.setText(item.money);
                holder.xiangqing.setText(item.Mark1);
                final Drawable drawable= getResources().getDrawable(R.drawable.gantanhao);
                // setCompoundDrawables uses the bounds as they are given, so they must be set
                // before the icon will draw.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // Recycled rows keep their old icon and click listener, so both are cleared
                // explicitly when there is no Mark1 detail.
                if(TextUtils.isEmpty(item.Mark1)){
                    holder.title.setCompoundDrawables(null,null,null,null);
                    view.setOnClickListener(null);
                }else{
                    holder.title.setCompoundDrawables(null,null,drawable,null);
                    final Holder finalHolder = holder;
                    // Tapping a row that has detail text toggles the Mark1 line under the title.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if(finalHolder.xiangqing.getVisibility()== View.GONE){
                                finalHolder.xiangqing.setVisibility(View.VISIBLE);
                            }else{
                                finalHolder.xiangqing.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                // Items with Mark3 set are grayed; these are the items fillTabDataFromNet leaves
                // out of feeids.
                if(TextUtils.isEmpty(item.Mark3)){
                    holder.title.setTextColor(Color.BLACK);
                }else {
                    holder.title.setTextColor(Color.GRAY);
                }

                return view;
            }

            private class Holder {
                public TextView title;
                public TextView time;
                public TextView money;
                public TextView xiangqing;
            }
        }
    }

}

/*
 * Shows the current month's sign-in calendar and lets the user sign in. Day cells come from a
 * fixed list of 31 view ids. On create, cells past the month's last day are blanked, then the
 * sign-in history is fetched and the listed days are coloured. Tapping the sign-in view posts ukey
 * and the PreferenceManager.getXMID value. On success it reloads the history, saves any returned
 * score to the stored user and shows the score in a toast.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QianDaoActivity extends ToolbarActivity{

    /**
     * Index j holds the cell for day j+1, so indices 0 to 30 cover days 1 to 31.
     */
    int[] dayViewIds={R.id.t01,R.id.t02,R.id.t03,R.id.t04,R.id.t05,R.id.t06,R.id.t07,R.id.t08,R.id.t09,R.id.t10,
            R.id.t11,R.id.t12,R.id.t13,R.id.t14,R.id.t15,R.id.t16,R.id.t17,R.id.t18,R.id.t19,R.id.t20,
            R.id.t21,R.id.t22,R.id.t23,R.id.t24,R.id.t25,R.id.t26,R.id.t27,R.id.t28,R.id.t29,R.id.t30,R.id.t31};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qiandao);
        // Number of days in the current month from the device calendar, for example 30 in a 30-day
        // month, or 28 or 29 in February.
        int daysCountOfMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        setHint(daysCountOfMonth);
        initData();
        findViewById(R.id.qiandao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });


    }


    private void initData() {
        // The user key is appended to the path directly instead of being passed as params.
        AsyncHttpHelper.get("api/get_signHis.ashx?ukey="+User.getUserFromDb().uid, null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                Log.e("签到：","签到返回："+responseString);
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(responseString);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    return;
                }
                int code=jsonObject.optInt("code");
                if (code==1){
                    JSONArray jsonArray=jsonObject.optJSONArray("result");
                    // Entries are day numbers of the month; an entry that fails to read keeps the
                    // array default of 0.
                    int[] yiqian=new int[jsonArray.length()];
                    for (int i=0;i<jsonArray.length();i++){
                        try {
                            yiqian[i]= (int) jsonArray.get(i);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                    initRili(yiqian);

                }else {
                    Toast.makeText(QianDaoActivity.this, jsonObject.optString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Marks the signed-in days of the month in red
    private void initRili(int[] yiqian) {
        // Each signed day i colours the cell at index i-1, so 0 or values above 31 match no cell.
        // For example, [3, 15] colours t03 and t15.
        for (int i:yiqian){
            for (int j=0;j<dayViewIds.length;j++){
                if (i==j+1){
                    ((TextView)findViewById(dayViewIds[j])).setTextColor(Color.parseColor("#FE0000"));
                }
            }
        }
    }

    // Clears the day cells beyond the length of the current month
    private void setHint(int daysCountOfMonth) {
        // The month length used as an index points at the cell for the following day. With 30 days
        // only index 30 (t31) is cleared; with 28 days, t29 to t31 are cleared.
        for (int i=daysCountOfMonth;i<31;i++){
            ((TextView)findViewById(dayViewIds[i])).setText("");
        }
    }
    /**
     * Posts ukey and the XMID preference value; the reply is handled by a plain
     * TextHttpResponseHandler rather than a ProgressResponseHandler.
     */
    private void checkIn() {
        final RequestParams rp = new RequestParams();
        rp.put("ukey", User.getUserFromDb().uid);
        rp.put("xmid", PreferenceManager.getXMID(QianDaoActivity.this));

        AsyncHttpHelper.post("api/post_sign.ashx", rp, new TextHttpResponseHandler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (QianDaoActivity.this != null){
                    Toast.makeText(QianDaoActivity.this, "网络连接失败", Toast.LENGTH_LONG).show();
                    Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject response = new JSONObject(responseString);
                    String code = response.optString("code");
                    // A reply without a code is ignored silently.
                    if (TextUtils.isEmpty(code))
                        return;
                    if (code.equals("1")) {
                        // Reloads the history so the newly signed day is coloured. The request is
                        // asynchronous, and the rest of this handler goes on without waiting for
                        // it.
                        initData();
                        JSONArray jsonArray = response.optJSONArray("result");
                        String score = "";
                        // Only the last entry's score is kept. An empty score leaves the stored
                        // user unchanged, so the toast then shows the previously saved score.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.optJSONObject(i);
                            score = obj.optString("score");
                        }
                        if (!TextUtils.isEmpty(score)) {
                            User user = User.getUserFromDb();
                            user.Score = score;
                            user.save();
                        }
                        Toast.makeText(QianDaoActivity.this, "签到成功...\n\n您当前的积分为:" + User.getUserFromDb().Score, Toast.LENGTH_SHORT).show();
                    } else {
                        String message = response.optString("message");
                        // Other codes show the server message together with the stored score, and
                        // nothing at all when the message is empty.
                        if (!TextUtils.isEmpty(message)) {
                            Toast.makeText(QianDaoActivity.this, message + "\n\n您当前的积分为:" + User.getUserFromDb().Score, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, including malformed JSON, is only
                    // logged.
                    e.printStackTrace();
                }

            }
        });
    }

}

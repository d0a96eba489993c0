/*
 * Lets the user submit a prepayment order. On start it fetches the prepayment types from the
 * server and, on success, opens a bottom popup that lists them. Picking a type fills the type and
 * summary labels and sets selectedType. The submit button needs a selected type and a nonzero
 * whole amount. Submitting sends the amount in hundredths, the note and the type id, and the order
 * number from a successful reply is passed to CMBWebActivity inside a payment URL. Type and its
 * nested TypeResult hold the type list that Gson maps from the reply.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepayActivity extends ToolbarActivity {

    /**
     * Stays null until the type request returns a valid reply, and popTypeSelect uses that to
     * decide whether to fetch again. A valid reply with no result gives an empty list, not null.
     */
    List<Type> types;
    /**
     * Null until selectType runs; the submit handler refuses to send while it is null.
     */
    Type selectedType = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_prepay);
        initView();
        initType();
    }

    TextView typeTextView;
    TextView summaryTextView;
    EditText money;
    EditText content;
    Button button;

    private void initView() {

        typeTextView = (TextView) findViewById(R.id.type);
        summaryTextView = (TextView) findViewById(R.id.summary);
        money = (EditText) findViewById(R.id.money);
        content = (EditText) findViewById(R.id.content);
        button = (Button) findViewById(R.id.button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Non-numeric or empty input, such as "12.5" or "", parses to 0 and is then
                // rejected by the zero check below, so only whole amounts can be sent.
                int moneyF;
                try {
                    moneyF = Integer.parseInt(money.getText().toString());
                } catch (NumberFormatException e) {
                    moneyF = 0;
                }
                String contentS = content.getText().toString();

                // The type check runs before the amount check, so when neither is set only the
                // type prompt is shown.
                if (selectedType == null) {
                    Toast.makeText(mContext, "请选择预缴费类型", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (moneyF == 0) {
                    Toast.makeText(mContext, "请输入金额...", Toast.LENGTH_SHORT).show();
                    return;
                }

                doUpload(moneyF, contentS, selectedType.typeid);

            }
        });
        typeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popTypeSelect();
            }
        });

        // The submit button is only enabled while an amount is entered
        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The button is enabled by text length alone, so input such as "abc" still enables
                // it; the click handler then reads it as 0 and rejects it.
                if (s.length() > 0) {
                    button.setEnabled(true);
                } else {
                    button.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    /**
     * Disables the button while the request runs; the callback re-enables it and dismisses the
     * dialog whatever the outcome.
     */
    private void doUpload(int moneyF, String contentS, int typeid) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        button.setEnabled(false);
        progressDialog.setMessage("正在提交...");
        progressDialog.show();
        // The amount is sent in hundredths, so an input of 25 goes out as "2500". Multiplying by
        // 100L does the arithmetic in long, so large int inputs don't wrap.
        Ion.with(this)
                .load("http://api.example:8088//api/post_addPrepay.ashx")
                .addQuery("ukey", User.getUserFromDb().uid)
                .addQuery("_v", String.valueOf(moneyF * 100L))
                .addQuery("_m", String.valueOf(contentS))
                .addQuery("_t", String.valueOf(typeid))
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {

                button.setEnabled(true);
                progressDialog.dismiss();
                if (e != null) {
                    e.printStackTrace();
                    Toast.makeText(PrepayActivity.this, "错误...", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.optInt("code");
                        // Any code other than 1 counts as a failed order, including a missing
                        // code, which optInt reads as 0.
                        if (code != 1) {
                            Toast.makeText(PrepayActivity.this, "订单提交失败...", Toast.LENGTH_SHORT).show();
                        } else {
                            // Only the first entry of the result array is read. Its Value field
                            // carries the order number, which goes into the URL handed to
                            // CMBWebActivity together with the user's uid and a prepay flag.
                            JSONObject orderJson = (JSONObject) jsonObject.getJSONArray("result").get(0);
                            String orderNo = orderJson.optString("Value");
                            if (!TextUtils.isEmpty(orderNo)) {
                                startActivity(new Intent(PrepayActivity.this, CMBWebActivity.class)
                                        .putExtra("title", "费用预缴")
                                        .putExtra("url", "http://api.example:8088/api/payTypeSel.aspx?ukey=" + User.getUserFromDb().uid + "&prepay=1&order=" + orderNo));
                            } else {
                                Toast.makeText(PrepayActivity.this, "订单获取失败...", Toast.LENGTH_SHORT).show();
                            }

                        }

                    } catch (JSONException e1) {
                        // Malformed JSON, or a code-1 reply whose result array is missing or
                        // empty, ends up here and is only logged, so the user sees no message.
                        e1.printStackTrace();
                    }
                }

            }
        });

    }

    /**
     * A valid reply stores the list and opens the selector at once, so the popup appears on first
     * load without a tap. An invalid reply shows its message, and a null parse result is ignored.
     */
    private void initType() {
        AsyncHttpHelper.get("api/get_prePayType.ashx", null, new ProgressResponseHandler(this) {
            @Override
            public void onResponseString(String responseString) {
                Type.TypeResult typeResult = GsonUtils.fromJson(responseString, Type.TypeResult.class);
                if (typeResult != null && typeResult.isValid()) {
                    types = typeResult.list != null ? typeResult.list : new ArrayList<Type>();
                    popTypeSelect();
                } else if (typeResult != null) {
                    Toast.makeText(PrepayActivity.this, typeResult.message, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * When types is still null, this starts the fetch and returns; the fetch calls back here once
     * it succeeds. An empty list only shows a toast.
     */
    private void popTypeSelect() {
        if (types == null) {
            initType();
            return;
        } else if (types.isEmpty()) {
            Toast.makeText(mContext, "无项目...", Toast.LENGTH_SHORT).show();
            return;
        }
        final View contentView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.pop_prepay, null);
        final PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(contentView);
        popupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.take_photo_anim);
        // Gives the popup a semi-transparent black background.
        ColorDrawable cd = new ColorDrawable(0xB0000000);
        popupWindow.setBackgroundDrawable(cd);

        // Touching above the list closes the popup
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Compares the touch's y in contentView coordinates with the top edge of the list.
                // Returning true consumes every touch that reaches the content view itself.
                int height = contentView.findViewById(R.id.list).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        popupWindow.dismiss();
                    }
                }
                return true;
            }
        });

        ListView listView = (ListView) contentView.findViewById(R.id.list);
        // Names are built in the same order as types, so a clicked position indexes straight back
        // into types in selectType.
        String[] name = new String[types.size()];
        for (int i = 0; i < types.size(); i++) {
            name[i] = types.get(i).typename;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, name);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                popupWindow.dismiss();
                selectType(position);
            }
        });

        // Anchored to the bottom of the view with id main and centred horizontally.
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Shows the chosen type's typename in the type label and its opt text as the summary.
     */
    private void selectType(int position) {
        selectedType = types.get(position);
        typeTextView.setText(selectedType.typename);
        summaryTextView.setText(selectedType.opt);
    }

    /**
     * Gson target for one prepayment type; of its fields, this screen reads only typeid, typename
     * and opt.
     */
    class Type {

        public String opt;
        public String typename;
        public int typeid;
        public Object optint;
        public String mark;

        /**
         * Reply wrapper whose JSON result array maps to list; isValid and message come from
         * BaseModel.
         */
        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<Type> list;
        }

    }
}

/*
 * Lists building or unit choices fetched from the get_ldbh endpoint and posts the chosen one as a
 * profile update. fillDataFromNet installs either EditListAdapter with the Ldbh rows, or
 * EditList2Adapter with unit numbers derived from one building's unitcount. The item click handler
 * tells the two modes apart by the installed adapter type, not by the intent. After confirmation,
 * the choice goes to updateUserData as ldbh or dybh. Both adapters inflate item_edit_text and
 * cache its TextView in a Holder.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.Ldbh;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.adapter.BaseListAdapter;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a building (ldbh) or a unit (dybh). A "title" extra of "单元号" selects unit mode. Any
 * successful change deletes the local user and returns to login.
 */
public class EditListActivity extends ToolbarActivity {
    private static final String TAG = "EditListActivity";
    private ListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_list);

        mListView = (ListView) findViewById(R.id.list);
        // The list has no items until the request returns, so no item click can happen before an
        // adapter is set.
        fillDataFromNet();

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Confirm is wired to the negative button and cancel to the positive one; only the
                // negative button triggers the update.
                new AlertDialog.Builder(mContext).setTitle(R.string.hint).setMessage("修改成功后，将会重新进行登录并审核，确定是否修改？").setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter type decides the field: building rows send their numeric
                        // ldbh, and unit rows send the bare number without the displayed suffix,
                        // e.g. "2" for the second unit.
                        if (mListView.getAdapter() instanceof EditListAdapter) {
                            Ldbh ldbh = (Ldbh) mListView.getAdapter().getItem(position);
                            updateUserData("ldbh", String.valueOf(ldbh.ldbh));
                        } else {
                            String unitNumber = (String) mListView.getAdapter().getItem(position);
                            updateUserData("dybh", unitNumber);
                        }

                    }
                }).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create().show();
            }
        });
    }

    private void fillDataFromNet() {
        // ukey and xmid are placed in the query string rather than in RequestParams; a stored user
        // must exist.
        AsyncHttpHelper.get("api/get_ldbh.ashx?ukey=" + User.getUserFromDb().uid + "&xmid=" + PreferenceManager.getXMID(this), null, new ProgressResponseHandler(mContext, "正在获取") {
            @Override
            public void onResponseString(String responseString) {
                Ldbh.LdbhResult results = GsonUtils.fromJson(responseString, Ldbh.LdbhResult.class);
                if (results == null) return;
                // An invalid result shows the server's message and sets no adapter.
                if (!results.isValid()) {
                    Toast.makeText(mContext, results.message, Toast.LENGTH_LONG).show();
                    return;
                }

                // Unit mode needs an "ldbh" extra naming the building, which is compared as a
                // string against each row's ldbh.
                if ("单元号".equals(getIntent().getStringExtra("title"))) {
                    String ldbh = getIntent().getStringExtra("ldbh");
                    Log.d(TAG, "ldbh=" + ldbh);
                    int unitCount = 0;
                    // If several rows match, the last one wins; if none matches, unitCount stays 0
                    // and the list is empty.
                    for (int i = 0; i < results.list.size(); i++) {
                        if (ldbh.equals(String.valueOf(results.list.get(i).ldbh))) {
                            unitCount = results.list.get(i).unitcount;
                        }
                    }
                    List<String> list = new ArrayList<>();
                    // Units are numbered from 1: a unitcount of 3 gives "1", "2" and "3".
                    for (int i = 0; i < unitCount; i++) {
                        list.add(String.valueOf(i + 1));
                    }
                    EditList2Adapter adapter = new EditList2Adapter(mContext, list);
                    mListView.setAdapter(adapter);
                } else {
                    EditListAdapter adapter = new EditListAdapter(mContext, results.list);
                    mListView.setAdapter(adapter);
                }
            }
        });
    }


    private void updateUserData(String key, String data) {
        RequestParams params = new RequestParams();
        // Unlike the update in EditInfoActivity, only ukey and the chosen field are sent.
        params.put("ukey", User.getUserFromDb().uid);
        params.put(key, data);

        AsyncHttpHelper.post("Account/UserUpdate.ashx", params, new ProgressResponseHandler(mContext) {
            @Override
            public void onResponseString(String responseString) {
                BaseModel baseModel = GsonUtils.fromJson(responseString, BaseModel.class);
                if (baseModel == null) return;
                if (baseModel.isValid()) {
                    Toast.makeText(mContext, "修改成功", Toast.LENGTH_LONG).show();
                    // LoginActivity opens 1000 ms after the toast, with CLEAR_TOP, and this screen
                    // finishes.
                    User.deleteUser();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }, 1000);
                } else {
                    // The "" prefix turns a null server message into the text "null" instead of
                    // throwing.
                    Toast.makeText(mContext, "" + baseModel.message, Toast.LENGTH_LONG).show();
                }
            }
        });


    }

    /**
     * Shows each Ldbh row by its ldmc name; the item is cast to Ldbh, so the list must hold only
     * Ldbh objects.
     */
    private class EditListAdapter extends BaseListAdapter {
        public EditListAdapter(Context context, List list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Recycled rows reuse the Holder stored as the view tag, so findViewById runs only
            // when a row is first inflated.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_edit_text, parent, false);
                holder = new Holder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            Ldbh item = (Ldbh) getItem(position);
            holder.text.setText(item.ldmc);
            return convertView;
        }
    }

    /**
     * Shows each unit string with "单元" appended, e.g. "3" becomes "3单元"; the stored item stays
     * "3", and that is the value sent as dybh.
     */
    private class EditList2Adapter extends BaseListAdapter {
        public EditList2Adapter(Context context, List list) {
            super(context, list);
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_edit_text, parent, false);
                holder = new Holder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            String item = (String) getItem(position);
            holder.text.setText(item + "单元");
            return convertView;
        }
    }

    /**
     * Caches a row's TextView; both adapters use it.
     */
    private class Holder {
        public TextView text;
    }

}

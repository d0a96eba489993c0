/*
 * Two-step province-then-city picker that returns its choice to the caller. Both steps call the
 * same get_area endpoint through startRequestTask and share one callback, one params map and one
 * list, while isCity records which step the list currently represents. The first request carries
 * only ukey. Tapping an item in that step adds its id as pid and requests again. Tapping an item
 * in the second step finishes with RESULT_OK and puts pid, cid and the item's title in the result
 * extras.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bean.AreaBean;
import bean.DataResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class ChooseAreaActivity extends BaseActivity {
    private TextView title;
    private ListView lvArea;
    private String cid;
    private String pid;
    /**
     * Kept for the activity's lifetime. Once pid is put it stays in the map, and a later put
     * replaces it.
     */
    private Map<String, String> params = new HashMap<>();
    //获取城市的适配器
    private AreaAdapter areaAdapter;
    private List<AreaBean> list = new ArrayList<>();
    //true为城市，false为省份
    private boolean isCity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_area);
        title = (TextView) findViewById(R.id.title);
        lvArea = (ListView) findViewById(R.id.lv_area);

        title.setText("选择省市");
        initView();
        addListener();
    }

    private void initView() {
        params.put("ukey", Util.getUid(this));
        // The field's initial true is overwritten here before the first request, so the first list
        // returned is handled as the province step.
        isCity = false;
        startRequestTask(Util.getUrl(this) + "Api/mall/get_area.ashx", params, areaCallback);

    }


    /**
     * 获取省市的接口回调
     */
    private FutureCallback<String> areaCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            if (result != null) {
                Log.e("省市列表数据=====》", result);
            }
            // Dismissed before any check so the dialog closes on every outcome. This relies on
            // startRequestTask having created progressDialog, which holds because the callback
            // only runs after a request was actually sent.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(ChooseAreaActivity.this, R.string.failed_to_get_the_data, Toast.LENGTH_SHORT).show();
                return;
            }
            if (result == null) {
                Toast.makeText(ChooseAreaActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Parsed only to check that the text is a JSON object. A malformed or non-object
                // body shows the no-data toast instead of reaching Gson.
                new JSONObject(result);
            } catch (JSONException e1) {
                e1.printStackTrace();
                Toast.makeText(ChooseAreaActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }
            DataResult<AreaBean> dataResult = new Gson().fromJson(result, new TypeToken<DataResult<AreaBean>>() {
            }.getType());
            if (dataResult == null) {
                Toast.makeText(ChooseAreaActivity.this, R.string.temporarily_no_data, Toast.LENGTH_SHORT).show();
                return;
            }
            // Any code other than 1 counts as failure: the server's message is shown as is and the
            // list is left unchanged.
            if (dataResult.getCode() != 1) {
                Toast.makeText(ChooseAreaActivity.this, dataResult.getMessage(), Toast.LENGTH_SHORT).show();
                return;
            }
            // The list is replaced in place, so the province entries are gone once city data
            // arrives. A new adapter is set each time, which also resets the scroll position.
            list.clear();
            list.addAll(dataResult.getResult());
            areaAdapter = new AreaAdapter();
            lvArea.setAdapter(areaAdapter);
            areaAdapter.notifyDataSetChanged();
        }
    };


    private void addListener() {
        lvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // isCity becomes true as soon as the second request is sent, before its data
                // arrives.
                if (!isCity) {
                    pid = String.valueOf(list.get(position).getId());
                    params.put("pid", pid);
                    isCity = true;
                    startRequestTask(Util.getUrl(ChooseAreaActivity.this) + "Api/mall/get_area.ashx", params, areaCallback);
                } else {
                    // The caller receives pid from the first tap, and cid and the city title from
                    // this tap.
                    cid = String.valueOf(list.get(position).getId());
                    Intent intent = new Intent();
                    intent.putExtra("pid", pid);
                    intent.putExtra("cid", cid);
                    intent.putExtra("city", list.get(position).getTitle());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    /**
     * Reads the outer list directly, so it shows whatever the latest successful response put
     * there.
     */
    private class AreaAdapter extends BaseAdapter {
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
            ViewHolder viewHolder;
            // Rows are inflated once and then reused. The ViewHolder kept in the view's tag saves
            // a findViewById on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_list_area, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            AreaBean item = list.get(position);
            viewHolder.name.setText(item.getTitle());
            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }
}

/*
 * Shows the signed-in user's header (name, address, avatar, score) above a six-row settings menu,
 * and wires the check-in and logout buttons. initView reads the stored User and binds the header
 * views. initListView builds the Setting rows, and the click listener maps row positions to
 * actions, so reordering mlist changes which action each row runs. checkIn posts the sign-in
 * request; when the reply code is "1" it writes the returned score to the stored User and to the
 * score text. A return from the profile screen opened from the header (request code 1000) reloads
 * the avatar.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.AboutUsActivity;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.ui.activity.InviteFamilyActivity;
import com.android.tlkj.wuyou.ui.activity.LoginActivity;
import com.android.tlkj.wuyou.ui.activity.UserProfileActivity;
import com.android.tlkj.wuyou.update.HandyUpdate;
import com.android.tlkj.wuyou.update.UpdateParam;
import com.android.tlkj.wuyou.util.AndroidUtils;
import com.android.tlkj.wuyou.util.DataCleanManager;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingFragment extends BaseFragment {
    /**
     * Backing list shared by reference with settingAdapter, so changing an element's content and
     * calling notifyDataSetChanged updates the visible row; the cache-clear task assumes the cache
     * row sits at index 3.
     */
    List<Setting> mlist = new ArrayList<>();
    ListView mListView;
    Button signIn, exit;
    TextView mName, mAdd,scoreTv;
    ImageView mAvatar;
    SettingAdapter settingAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_setting, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because initListView sets the adapter on mListView, which
        // initView looks up.
        initView();
        initListView();
        // An empty TextView footer adds a blank row after the last item; tapping it yields
        // position 6, which matches no branch in the item listener.
        TextView textView = new TextView(getActivity());
        mListView.addFooterView(textView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 is the request code used when the header row opens the profile screen. resultCode
        // is not checked, so the avatar reloads even when that screen is cancelled.
        if (requestCode == 1000) {
            Picasso.with(getActivity()).load("http://app.example:8088/" + User.getUserFromDb().photo).error(R.drawable.ic_launcher).into(mAvatar);
        }
    }

    private void initView() {
        User user = User.getUserFromDb();
        scoreTv = (TextView) getView().findViewById(R.id.have_score_tv);
        mListView = (ListView) getView().findViewById(R.id.setting_listview);
        signIn = (Button) getView().findViewById(R.id.user_signin);
        mName = (TextView) getView().findViewById(R.id.user_name);
        mAdd = (TextView) getView().findViewById(R.id.user_add);
        mAvatar = (ImageView) getView().findViewById(R.id.avatar);
        exit = (Button) getView().findViewById(R.id.setting_exit);
        // Starts from the score cached in the stored User; checkIn replaces it after a successful
        // sign-in.
        scoreTv.setText(User.getUserFromDb().Score);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkIn();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored user is deleted before the login screen opens, and finishing this
                // activity removes it from the back stack.
                User.deleteUser();
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        });
        mName.setText(user.name);
        // Builds the address from the project, building, unit and room fields; the guest check
        // below replaces it with only the project field.
        mAdd.setText(user.xmmc + user.ldmc + user.unitid + "单元" + user.roomid);
        if (user.xmmc.equals("游客")) {
            mAdd.setText(user.xmmc);
        }
        Picasso.with(getActivity()).load("http://app.example:8088/" + User.getUserFromDb().photo).error(R.drawable.ic_launcher).into(mAvatar);
        // Tapping the header opens the profile for result 1000, unlike menu row 0, which opens the
        // same screen without a result, so only this path refreshes the avatar.
        getView().findViewById(R.id.linearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("title", "个人设置");
                goToWithDataForResult(UserProfileActivity.class, bundle, 1000);
            }
        });
    }

    private void checkIn() {
        RequestParams params = new RequestParams();
        // The user's uid is sent as ukey and the project id comes from preferences, matching the
        // fields StarListFragment sends.
        params.put("ukey", User.getUserFromDb().uid);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        AsyncHttpHelper.post("api/post_sign.ashx", params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The response can arrive after the fragment has detached, when getActivity() is
                // null and a Toast cannot be shown.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "网络连接失败", Toast.LENGTH_LONG).show();
                    Log.d("HOMEACTIVITY", "statusCode" + statusCode + "\t\tresponseString" + responseString);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                if (getActivity() == null) return;
                try {
                    Log.d("HOMEACTIVITY", "onSuccess=" + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    String code = jsonObject.optString("code");
                    if (!TextUtils.isEmpty(code)) {
                        // Only code "1" counts as success; an empty code shows nothing, and any
                        // other code shows the server message if there is one.
                        if (code.equals("1")) {
                            Toast.makeText(getActivity(), "签到成功...", Toast.LENGTH_SHORT).show();
                            JSONArray array = jsonObject.optJSONArray("result");
                            String score = "";
                            // Each pass overwrites score, so the last entry wins: entries with
                            // scores "10" and then "15" leave "15".
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject entry = array.optJSONObject(i);
                                score = entry.optString("score");
                            }
                            // An empty score leaves both the stored User and the on-screen score
                            // unchanged.
                            if (!TextUtils.isEmpty(score)) {
                                User user = User.getUserFromDb();
                                user.Score = score;
                                user.save();
                                updateScore(score);
                            }
                        } else {
                            String message = jsonObject.optString("message");
                            if(!TextUtils.isEmpty(message)) {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void updateScore(String score) {
        scoreTv.setText(score);
    }

    /**
     * Row order fixes the position-to-action mapping in the click listener below: 0 profile, 1
     * complete info, 2 invite, 3 clear cache, 4 about, 5 version.
     */
    private void initListView() {
        String currentVersion = AndroidUtils.getVersion(getActivity());
        mlist.clear();
        mlist.add(new Setting(R.drawable.shezhi, "个人设置"));
        mlist.add(new Setting(R.drawable.shezhi2, "完善信息"));
        mlist.add(new Setting(R.drawable.yaoqing, "邀请家人"));
        try {
            // If reading the cache size throws, this row is not added at all.
            mlist.add(new Setting(R.drawable.qingchu, "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mlist.add(new Setting(R.drawable.guanyu, "关于我们"));
        mlist.add(new Setting(R.drawable.guanyu, "当前版本：" + currentVersion));
        settingAdapter = new SettingAdapter(getActivity(), mlist);
        mListView.setAdapter(settingAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "个人设置");
                    goToWithData(UserProfileActivity.class, bundle);
                }
                if (position == 1) {
                    User user = User.getUserFromDb();
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "完善个人信息");
                    bundle.putString("url", "http://app.example:8088/Account/Complete.aspx?ukey=" + user.uid + "&xmid=" + user.xmid);
                    // Request code 2018 has no branch in onActivityResult, so the return from this
                    // page triggers nothing here.
                    goToWithDataForResult(DefaultWebViewActivity.class, bundle, 2018);
                }
                if (position == 2) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", "邀请家人");
                    goToWithData(InviteFamilyActivity.class, bundle);
                }
                if (position == 3) {
                    // The cache is cleared off the UI thread. onPostExecute then runs on the UI
                    // thread, reads the new size into row 3 and redraws the list.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            DataCleanManager.clearAllCache(getActivity());
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            try {
                                mlist.get(3).content = "清除缓存：" + DataCleanManager.getTotalCacheSize(getActivity());
                                settingAdapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.execute();
                }
                if (position == 4) {
                    Bundle bundle = new Bundle();
                    bundle.putString("url", "http://app.example:8088//other/Company.aspx");
                    bundle.putString("title", "关于我们");
                    goToWithData(AboutUsActivity.class, bundle);
                }
                if (position == 5) {
                    // Runs the update check with a prompt enabled, and also shows the installed
                    // version in a toast straight away.
                    HandyUpdate.update(getActivity(), "http://app.example:8088/api/get_checkversion.ashx?type=1", new UpdateParam.Builder(getActivity()).setUpdatePrompt(true).build());
                    String currentVersion = AndroidUtils.getVersion(getActivity());
                    Toast.makeText(getActivity(), "当前版本：" + currentVersion, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Renders each Setting as an icon and a text line from the item_setting layout.
     */
    private class SettingAdapter extends BaseAdapter {
        protected List<Setting> mList;
        protected Context mContext;
        protected LayoutInflater mInflater;

        private SettingAdapter(Context context, List<Setting> list) {
            mContext = context;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mList = list;

        }

        @Override
        public int getCount() {
            // A null list is treated as empty rather than throwing.
            if (mList == null) {
                return 0;
            } else {
                return mList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows carry their HoldView in the view tag, so findViewById runs only when a
            // row is first inflated.
            HoldView holdView;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_setting, null);
                holdView = new HoldView(convertView);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }

            holdView.icon.setImageResource(mList.get(position).icon);
            holdView.content.setText(mList.get(position).content);
            return convertView;
        }

        class HoldView {
            ImageView icon;
            TextView content;

            public HoldView(View itemView) {
                this.icon = (ImageView) itemView.findViewById(R.id.item_icon);
                this.content = (TextView) itemView.findViewById(R.id.content);
            }
        }
    }

    /**
     * One menu row: a drawable resource id plus its text. content is mutable so the cache row can
     * show the new size after clearing.
     */
    private class Setting {
        int icon;
        String content;

        Setting(int icon, String content) {
            this.icon = icon;
            this.content = content;
        }
    }

}

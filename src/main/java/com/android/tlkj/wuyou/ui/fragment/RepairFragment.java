/*
 * Hosts a repair-report form whose lower area switches between a photo child fragment and a
 * recording child fragment, picked by two tab-like text views. Once the activity exists it shows
 * the child for the position from the arguments, wires the listeners and loads repair types from
 * the server into a pick list. uploadDataFromNet checks the content and posts the report with the
 * chosen type, the stored project id and user details. On a success code it clears the text fields
 * and passes the returned target id to every child so each uploads its own files.
 */
package com.android.tlkj.wuyou.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.HandyResponseHandler;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.activity.DefaultWebViewActivity;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepairFragment extends BaseFragment {
    private static final String TAG = "RepairFragment";
    public Fragment mCurrentFragment;
    public class LDMC{
        public String xmmc;
        public String xmid;
        public String province;
        public String city;

        public class TypeResult extends BaseModel {
            @SerializedName("result")
            public List<LDMC> list;
        }
    }
    /**
     * Holds the repair types from the last valid type response and stays null until then; each
     * entry's title fills the pick list and its id is sent with the report.
     */
    private List<ComplainFragment.Type> mTypeList;
    private TextView mCameraBut, mRecorderBut, lddy, shi, ldmc, ldbh;
    private Button mRecorderHistoryBut;
    /**
     * 0 means the photo child and 1 the recording child; the tab handlers compare against it so a
     * tap on the tab already shown is ignored.
     */
    private int mCurrentPosition;
    // index of the selected repair type, kept apart from the tab position
    private int mTypePosition;
    private EditText mContentEdit;
    private TextView mTypeTev;
    private EditText mTitleEdit;
    private Button mButton;
    /**
     * Tags use position plus one, so position 0 maps to Fragment_1 and position 1 to Fragment_2.
     */
    private final String FRAGMENT_TAG_FORMAT = "Fragment_%s";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_rapair, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These views are found here because initViews, run later from onActivityCreated, puts
        // click listeners on them.
        mCameraBut = (TextView) view.findViewById(R.id.camera_but);
        mRecorderBut = (TextView) view.findViewById(R.id.recorder_but);
        mRecorderHistoryBut = (Button) view.findViewById(R.id.recorder_history_but);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the position keeps its default of 0, so the photo child is shown
        // first.
        if(getArguments() != null){
            mCurrentPosition = getArguments().getInt("position");
        }
        // The child is added before the listeners are set, and the type request is asynchronous,
        // so the type text fills in only when the response arrives.
        addFragment(mCurrentPosition);
        initViews();
        fillDataFromNet();

    }


    private int mTitleFilled = 0;
    private int mContentFilled = 0;

    private void initViews() {
        mTypeTev = (TextView) getView().findViewById(R.id.type);
        mTitleEdit = (EditText) getView().findViewById(R.id.title);
        mContentEdit = (EditText) getView().findViewById(R.id.content);

        mCameraBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentPosition == 0){
                    return;
                }

                mCurrentPosition = 0;
                // The active tab gets gray3 text on login_btn_normal_color and the other gets
                // white text on gray5; the recorder handler mirrors these colors.
                mCameraBut.setTextColor(getResources().getColor(R.color.gray3));
                mRecorderBut.setTextColor(getResources().getColor(R.color.white));
                mCameraBut.setBackgroundColor(getActivity().getResources().getColor(R.color.login_btn_normal_color));
                mRecorderBut.setBackgroundColor(getActivity().getResources().getColor(R.color.gray5));
                addFragment(0);
            }
        });
        mRecorderBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentPosition == 1){
                    return;
                }

                mCurrentPosition = 1;
                mCameraBut.setTextColor(getResources().getColor(R.color.white));
                mRecorderBut.setTextColor(getResources().getColor(R.color.gray3));
                mCameraBut.setBackgroundColor(getActivity().getResources().getColor(R.color.gray5));
                mRecorderBut.setBackgroundColor(getActivity().getResources().getColor(R.color.login_btn_normal_color));
                addFragment(1);
            }
        });

        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The list exists only after fillDataFromNet succeeds; until then a toast is shown
                // and no dialog opens.
                if(mTypeList == null || mTypeList.size() == 0){
                    Toast.makeText(getActivity(),"未获取到类型...",Toast.LENGTH_SHORT).show();
                    return;
                }

                // Items keep list order, so the dialog's which index is also the index into
                // mTypeList.
                final String[] arr = new String[mTypeList.size()];
                for(int i= 0;i<mTypeList.size();i++){
                    arr[i] = mTypeList.get(i).title;
                }

                new AlertDialog.Builder(getActivity()).setTitle("选择类型:")
                        .setItems(arr,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mTypeTev.setText(arr[which]);
                                // uploadDataFromNet reads this index to pick the type id it sends.
                                mTypePosition = which;
                            }
                        })
                        .setNegativeButton("", null)
                        .create()
                        .show();
            }
        });

        mRecorderHistoryBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The history page URL carries the uid of the user read from the database at click
                // time as its ukey parameter.
                Intent intent = new Intent(getActivity(),DefaultWebViewActivity.class);
                intent.putExtra("title","我的报修记录");
                intent.putExtra("url","http://service.example:8088/Repair/?ukey="+ User.getUserFromDb().uid);

                startActivity(intent);
            }
        });
    }

    /**
     * Hides every child, then shows the one whose tag matches or creates it and adds it to
     * content_layout. A child created once is reused, so its state survives tab switches. For
     * example, addFragment(1) looks up Fragment_2 and creates a RepairRecorderFragment only on the
     * first call.
     */
    public void addFragment(int newSelection){
        String tag = String.format(FRAGMENT_TAG_FORMAT,newSelection+1);

        Log.d(TAG,"tag="+tag);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction ft = manager.beginTransaction();

        /*隐藏之前的fragment*/
        List<Fragment> fragments = manager.getFragments();
        // Every child held so far is hidden, so after commit only the selected one is visible.
        if(fragments != null){
            for(Fragment f : fragments){
                ft.hide(f);
            }
        }
        Fragment fragment = manager.findFragmentByTag(tag);
        if(fragment == null){
            fragment = createFragment(newSelection);
            ft.add(R.id.content_layout,fragment,tag);
        }else{
            ft.show(fragment);
        }
        // commit schedules the transaction, while mCurrentFragment is set at once so
        // onActivityResult can forward to it.
        ft.commit();
        mCurrentFragment = fragment;
    }

    /**
     * Any position other than 0 or 1 returns null.
     */
    public Fragment createFragment(int pos){
        Fragment fragment = null;
        //新建一个Fragment
        switch (pos) {
            case 0:
                fragment = new RepairCameraFragment2();
                break;
            case 1:
                fragment = new RepairRecorderFragment();
                break;
        }
        return fragment;
    }

    private void fillDataFromNet() {

        AsyncHttpHelper.get("api/get_getRepairType.ashx", null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                // Parsed with the Type model from ComplainFragment; a parse result of null is
                // ignored without a message.
                ComplainFragment.Type.TypeResult typeResult = GsonUtils.fromJson(responseString, ComplainFragment.Type.TypeResult.class);

                if(typeResult != null){
                    // An invalid result shows the server message and leaves any earlier list and
                    // selection unchanged.
                    if(!typeResult.isValid()){
                        Toast.makeText(getActivity(),typeResult.message,Toast.LENGTH_LONG).show();
                        return;
                    }

                    mTypeList = typeResult.list;

                    // A fresh list preselects its first entry and resets the index to 0, so the
                    // stored index cannot point past a shorter list.
                    if(mTypeList != null && mTypeList.size() > 0){
                        mTypeTev.setText(mTypeList.get(0).title);
                        mTypePosition = 0;
                    }

                }

            }
        });
    }

    private boolean canCommit() {

        // The emptiness check comes first for its own message; the next check trims, so eleven
        // characters of which only three are not spaces still fail the minimum of 10.
        if (TextUtils.isEmpty(mContentEdit.getText().toString())){
            Toast.makeText(getActivity(),"内容不能为空...",Toast.LENGTH_SHORT).show();
            return false;
        }

        if (mContentEdit.getText().toString().trim().length()  < 10){
            Toast.makeText(getActivity(),"输入内容不可少于10个字.",Toast.LENGTH_SHORT).show();
            return false;
        }

        // Needed because the upload reads mTypeList.get(mTypePosition) directly.
        if(mTypeList == null || mTypeList.size() == 0){
            Toast.makeText(getActivity(),"未获取到类型...",Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    public void uploadDataFromNet() {

        if (!canCommit())
            return;

        User user = User.getUserFromDb();
        String content = mContentEdit.getText().toString();

        RequestParams params = new RequestParams();
        params.put("ukey", user.uid);
        // The project id comes from preferences, while ukey and tel both carry the user's uid.
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        params.put("type", mTypeList.get(mTypePosition).id);
        params.put("content", content);
        params.put("tel", user.uid);
        params.put("contacts", user.name);

        AsyncHttpHelper.post("api/post_addRepairInfo.ashx",
                params, new ProgressResponseHandler(getActivity(),"正在提交..") {
                    @Override
                    public void onResponseString(String responseString) {
                        // An empty response ends here without any message to the user.
                        if(TextUtils.isEmpty(responseString)){
                            return;
                        }

                        try {
                            JSONObject response = new JSONObject(responseString);
                            // Only a code of "1" counts as success; any other code silently does
                            // nothing.
                            if(response.optString("code").equals("1")){
                                JSONArray jsonArray = response.optJSONArray("result");
                                String targetid = "";
                                // After the loop targetid holds the last entry's value, or stays
                                // empty when the array has no entries.
                                for(int i= 0;i<jsonArray.length();i++){
                                    JSONObject entry = jsonArray.getJSONObject(i);
                                    targetid = entry.optString("targetid");
                                }
                                // Only the title and content are cleared; the chosen type stays
                                // selected.
                                clearData();

                                //上传附件
                                List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                                Log.d(fragmentList.size() + "===","11");
                                // Hidden children are still held by the manager, so both the photo
                                // and the recording child get the target id once each has been
                                // created.
                                for(Fragment fragment : fragmentList){
                                    if(fragment instanceof RepairCameraFragment2){
                                        ((RepairCameraFragment2) fragment).startUploadFiles(targetid);
                                    }else if(fragment instanceof RepairRecorderFragment){
                                        ((RepairRecorderFragment) fragment).uploadFileFromNet(targetid);
                                    }
                                }


                            }
                        } catch (JSONException e) {
                            // Malformed JSON is only printed; the form is not cleared and no
                            // attachments are uploaded.
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * The type text and index are left as they are.
     */
    public void clearData(){
        mTitleEdit.setText("");
        mContentEdit.setText("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG,"onActivityResult");
        // Results go to the child shown last before the base class handles them; addFragment has
        // already set this field in onActivityCreated.
        mCurrentFragment.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}

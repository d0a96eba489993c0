/*
 * The note editing screen. It holds a title, content and type picker above two child tabs: photos
 * (NotePadCameraFragment2) and recordings (NotePadRecorderFragment). Note types are fetched once
 * when the activity is created and fill the picker. Submitting posts the text fields to create a
 * note, reads the new note's targetid from the response, then clears the text and passes that
 * targetid to each child tab that has been created, so they can upload their attachments. Child
 * tabs are kept in the child fragment manager under fixed tags and only shown or hidden, so a
 * tab's state survives switching.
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
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记事本
 */
public class NotePadFragment extends BaseFragment {
    private static final String TAG = "RepairFragment";
    /**
     * Position 0 gives the tag "Fragment_1", and position 1 gives "Fragment_2".
     */
    private final   String FRAGMENT_TAG_FORMAT="Fragment_%s";

    private TextView mCameraBut;
    private TextView mRecorderBut;
    private Button mRecorderHistoryBut;

    private  EditText mTitleEdit;
    private EditText mContentEdit;
    private TextView  mTypeTev;
    /**
     * The visible tab: 0 is photos, 1 is recordings. It comes from the "position" argument and
     * defaults to 0.
     */
    private int     mCurrentPosition;
    // index of the selected note type, kept apart from the tab position
    private int     mTypePosition;

    /**
     * Null until fillDataFromNet gets a valid response. Both the type picker and canCommit check
     * it before indexing.
     */
    private List<NOTYPE>    mTypeList;
    /**
     * The fragment last shown by addFragment, and the receiver of forwarded activity results.
     */
    public Fragment mCurrentFragment;
    /**
     * Gson fills these fields by name from each entry of the server's "result" array. TypeResult
     * is the wrapper that response parses into.
     */
    public class  NOTYPE{
        public String cateid;
        public String catename;
        public String catemark;
        public String catesta;
        public String cateopt;

        public class  TypeResult extends BaseModel {
            @SerializedName("result")
            public List<NOTYPE>  list;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rapair, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable  Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCameraBut= (TextView) view.findViewById(R.id.camera_but);
        mRecorderBut= (TextView) view.findViewById(R.id.recorder_but);
        mRecorderHistoryBut = (Button)view.findViewById(R.id.recorder_history_but);
    }

    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments()!=null){
            mCurrentPosition=getArguments().getInt("position");
        }
        // The starting tab is added before initViews wires the tab buttons, so a child exists
        // before any click can arrive.
        addFragment(mCurrentPosition);
        initViews();
        fillDataFromNet();
    }

    private void initViews(){
        mTypeTev= (TextView) getView().findViewById(R.id.type);
        mTypeTev.setHint("类型");
        mTitleEdit= (EditText) getView().findViewById(R.id.title);
        mTitleEdit.setHint("标题");
        mContentEdit= (EditText) getView().findViewById(R.id.content);
        mCameraBut.setBackgroundResource(R.drawable.btn_common_tab_orange);
        mRecorderBut.setBackgroundResource(R.drawable.btn_common_tab_orange4);
        mCameraBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking the tab already shown does nothing, which avoids running another
                // transaction for it.
                if(mCurrentPosition==0){
                    return;
                }
                mCurrentPosition=0;
                mCameraBut.setBackgroundResource(R.drawable.btn_common_tab_orange);
                mRecorderBut.setBackgroundResource(R.drawable.btn_common_tab_orange4);
                addFragment(0);
            }
        });
        mRecorderBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCurrentPosition==1){
                    return;
                }
                mCurrentPosition=1;
                mRecorderBut.setBackgroundResource(R.drawable.btn_common_tab_orange2);
                mCameraBut.setBackgroundResource(R.drawable.btn_common_tab_orange3);
                addFragment(1);
            }
        });

        mTypeTev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mTypeList==null||mTypeList.size()==0){
                    Toast.makeText(getActivity(),"未获取到类型...",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The names are built in list order, so the dialog's which index points at the
                // same entry in both arr and mTypeList.
                final String[]    arr=new String[mTypeList.size()];
                for (int i=0;i<mTypeList.size();i++){
                    arr[i]=mTypeList.get(i).catename;
                }

                AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
                builder.setTitle("选择类型:").setItems(arr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mTypeTev.setText(arr[which]);
                        mTypePosition=which;
                    }
                }).setNegativeButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).create().show();

            }
        });
    }

    /**
     * Hides every child first, then shows the fragment already under this position's tag, or
     * creates and adds it. Each tab is therefore created at most once. The commit runs
     * asynchronously, but mCurrentFragment is updated right away.
     */
    public void addFragment(int position) {
        String  tag=String.format(FRAGMENT_TAG_FORMAT,position+1);
        Log.d(TAG,"tag="+tag);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        List<Fragment> fragmentList = fragmentManager.getFragments();
        // getFragments can return null before any child is added, so the hide loop is skipped
        // then.
        if (fragmentList != null) {
            for (Fragment f : fragmentList) {
                fragmentTransaction.hide(f);
            }
        }
        Fragment fragmentByTag = fragmentManager.findFragmentByTag(tag);
        if (fragmentByTag == null) {
            fragmentByTag = createFragment(position);
            fragmentTransaction.add(R.id.content_layout, fragmentByTag,tag);
        } else {
            fragmentTransaction.show(fragmentByTag);
        }
        fragmentTransaction.commit();
        mCurrentFragment=fragmentByTag;
    }


    /**
     * Maps 0 to the photo tab and 1 to the recording tab. Any other position returns null.
     */
    public Fragment createFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new NotePadCameraFragment2();
                break;
            case 1:
                fragment = new NotePadRecorderFragment();
                break;
        }
        return fragment;
    }


    private void fillDataFromNet(){
        // The user's uid goes in the query string, so no request params are sent.
        AsyncHttpHelper.get("api/get_noteType.ashx?ukey="+User.getUserFromDb().uid, null, new HandyResponseHandler() {
            @Override
            public void onResponseString(String responseString) {
                NOTYPE.TypeResult   typeResult=GsonUtils.fromJson(responseString, NOTYPE.TypeResult.class);
                // A null parse result is ignored silently. A parsed but invalid result shows its
                // message instead.
                if(typeResult!=null){
                    if(typeResult.isValid()){
                        mTypeList=typeResult.list;
                        // The first type is preselected, and mTypePosition is reset to 0 so it
                        // matches the text shown.
                        if(mTypeList!=null&&mTypeList.size()>0){
                            mTypeTev.setText(mTypeList.get(0).catename);
                            mTypePosition=0;
                        }
                    }else{
                        Toast.makeText(getActivity(),typeResult.message,Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * 提交
     */
    public void uploadDataFromNet(){
      // canCommit checks the title and that the type list has loaded, because
      // mTypeList.get(mTypePosition) runs just below.
      if(!canCommit()){
          return;
      }
        // The form sends the cateid of the type at mTypePosition, not its name. Content may be
        // empty, since canCommit only checks the title.
        User    user=User.getUserFromDb();
        String  content=mContentEdit.getText().toString();
        String  title=mTitleEdit.getText().toString();
        RequestParams params=new RequestParams();
        params.put("ukey",user.uid);
        params.put("type",mTypeList.get(mTypePosition).cateid);
        params.put("content",content);
        params.put("title",title);
        AsyncHttpHelper.post("api/post_addnote.ashx", params,  new ProgressResponseHandler(getActivity(), "正在提交..") {
            @Override
            public void onResponseString(String responseString) {
                // An empty response leaves the form filled and starts no uploads.
                if(TextUtils.isEmpty(responseString)){
                    return;
                }
                String  targetid="";

                try {
                    JSONObject  object=new JSONObject(responseString);
                    boolean     result=object.optString("code").equals("1");
                    if(result){

                        // The loop overwrites targetid on each entry, so the last entry wins. With
                        // entries "a" then "b", uploads use "b"; an empty array leaves it as "".
                        JSONArray    array= object.optJSONArray("result");
                        for (int i=0;i<array.length();i++){
                            JSONObject   entry=array.getJSONObject(i);
                            targetid=entry.optString("targetid");
                        }
                        // Only the title and content are cleared. The chosen type stays selected
                        // for the next note.
                        clearData();
                        // Hidden tabs stay in the child manager, so every tab created so far
                        // receives the targetid, visible or not. A tab never opened has no
                        // fragment and uploads nothing.
                        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
                        Log.d(fragmentList.size()+"===","11");
                        for (Fragment f : fragmentList) {
                            if(f instanceof NotePadCameraFragment2){
                                NotePadCameraFragment2     cameraFragment= (NotePadCameraFragment2) f;
                                cameraFragment.startUploadFiles(targetid);
                            }else  if(f instanceof  NotePadRecorderFragment){
                                NotePadRecorderFragment   recorderFragment= (NotePadRecorderFragment) f;
                                recorderFragment.uploadFileFromNet(targetid);
                            }
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }
        });
    }

    /**
     * Only the title is checked for emptiness, and it is checked first. A note with a title but no
     * loaded types is rejected by the second check.
     */
    private boolean canCommit(){
        if(TextUtils.isEmpty(mTitleEdit.getText().toString())){
            Toast.makeText(getActivity(),"内容不能为空...",Toast.LENGTH_SHORT).show();
            return false;
        }
        if(mTypeList==null||mTypeList.size()==0){
            Toast.makeText(getActivity(),"未获取到类型...",Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Only the two text fields are reset. The type selection and the child tabs' attachments are
     * left as they are.
     */
    public void  clearData(){
        mTitleEdit.setText("");
        mContentEdit.setText("");
    }

    @Override
    public  void  onActivityResult(int requestCode, int resultCode, Intent data){
        Log.d(TAG, "onActivityResult");
        // mCurrentFragment is set by addFragment in onActivityCreated, so it is assigned before
        // any result can arrive. The result goes to the visible tab before the superclass handles
        // it.
        mCurrentFragment.onActivityResult(requestCode,resultCode,data);
        super.onActivityResult(requestCode,resultCode,data);
    }

}

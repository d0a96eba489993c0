/*
 * Hosts two tabs of the same list screen, each a BBSListFragment held by the child fragment
 * manager, and posts new entries to the server. onActivityCreated wires the two tab buttons and
 * shows tab 0. Each tap recolors the indicator views and calls addFragment, which hides every
 * child fragment and then shows or creates the chosen tab's fragment. mCurrentFragment points at
 * the tab last shown, so uploadBBS can ask that list to reload after a post.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.async.AsyncHttpHelper;
import com.android.tlkj.wuyou.async.ProgressResponseHandler;
import com.android.tlkj.wuyou.data.PreferenceManager;
import com.android.tlkj.wuyou.data.model.BaseModel;
import com.android.tlkj.wuyou.data.model.User;
import com.android.tlkj.wuyou.ui.fragment.BaseFragment;
import com.android.tlkj.wuyou.util.GsonUtils;
import com.loopj.android.http.RequestParams;

import java.util.List;

public class BBSFragment extends BaseFragment {

    /**
     * Child fragment tag pattern; addFragment fills it with the index plus one, so tab 0 becomes
     * "Fragment_1" and tab 1 becomes "Fragment_2".
     */
    public final String FRAGMENT_TAG_FORMAT = "Fragment_%s";
    /**
     * Set by addFragment each time a tab is shown; only BBSListFragment instances are ever stored
     * here.
     */
    public Fragment mCurrentFragment;

    private TextView mComplainBut;
    private TextView mComplainListBut;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bbs, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        addFragment(0);
    }

    private void initViews() {
        mComplainBut = (TextView) getView().findViewById(R.id.complain);
        mComplainListBut = (TextView) getView().findViewById(R.id.complain_list);
        mComplainBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing, so no transaction is
                // built when nothing changes.
                if(mCurrentPosition == 0) return;
                mCurrentPosition = 0;
                // Highlights the first indicator and greys the second; the other button's listener
                // does the mirror image.
                getView().findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.actionbar_item_press));
                getView().findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.light_gray));
                addFragment(0);
            }
        });

        mComplainListBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCurrentPosition == 1) return;
                mCurrentPosition = 1;
                getView().findViewById(R.id.view2).setBackgroundColor(getResources().getColor(R.color.actionbar_item_press));
                getView().findViewById(R.id.view1).setBackgroundColor(getResources().getColor(R.color.light_gray));
                addFragment(1);
            }
        });
    }

    /**
     * Index of the selected tab; its default of 0 matches the addFragment(0) call in
     * onActivityCreated.
     */
    private int mCurrentPosition;

    /**
     * Posts the text together with the stored user's uid and the saved xmid, then refreshes the
     * visible list.
     */
    public void uploadBBS(String content) {

        RequestParams params = new RequestParams();
        params.put("ukey", User.getUserFromDb().uid);
        params.put("content", content);
        params.put("xmid", PreferenceManager.getXMID(getActivity()));
        AsyncHttpHelper.post("api/post_qaskadd.ashx", params, new ProgressResponseHandler(getActivity()) {
            @Override
            public void onResponseString(String responseString) {
                // Any response that parses, whether or not the server accepted the post, shows its
                // message and reloads the list on screen.
                BaseModel result = GsonUtils.fromJson(responseString, BaseModel.class);
                if (result != null) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG).show();
                    // The cast holds because createFragment only ever builds BBSListFragment
                    // instances.
                    BBSListFragment bbsListFragment = (BBSListFragment) mCurrentFragment;
                    bbsListFragment.fillDataFromNet();
                }
            }
        });
    }

    public Fragment createFragment(final int index) {
        BBSListFragment fragment = new BBSListFragment();
        Bundle bundle = new Bundle();
        // Tab 0 asks for rec "2" and tab 1 sends an empty rec; BBSListFragment forwards this value
        // unchanged in its request.
        if(index == 0){
            bundle.putString("rec", "2");
        }else{
            bundle.putString("rec", "");
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public void addFragment(final int index) {
        String tag = String.format(FRAGMENT_TAG_FORMAT, index + 1);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // Hiding every existing child first leaves only the chosen tab visible after the commit.
        List<Fragment> fragments = manager.getFragments();
        if (fragments != null) {
            for (Fragment f : fragments) {
                transaction.hide(f);
            }
        }

        // Reusing the tagged fragment keeps its loaded list when switching back; only the first
        // visit to a tab creates and adds one.
        Fragment fragment = manager.findFragmentByTag(tag);

        if (fragment == null) {
            fragment = createFragment(index);
            transaction.add(R.id.content_frame, fragment, tag);
        } else {
            transaction.show(fragment);
        }

        transaction.commit();
        mCurrentFragment = fragment;
    }
}

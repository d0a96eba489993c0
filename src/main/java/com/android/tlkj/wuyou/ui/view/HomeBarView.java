/*
 * A bottom bar of five clickable tabs that keeps one selected index and restyles icons and labels:
 * the selected tab gets its pressed drawable and dark text, the others plain drawables and gray
 * text. Both clicks and setActiveBar update mCurrentTab and then call one of the setXBarActive
 * methods, each of which rewrites all four styled tabs at once. Tab 2 has no icon or label fields,
 * so it is never restyled. After a click that changes the state, a registered listener is told the
 * clicked view's id.
 */
package com.android.tlkj.wuyou.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;

public class HomeBarView extends LinearLayout implements View.OnClickListener{

    /**
     * Index of the selected tab, 0 to 4. onClick compares against it to ignore taps on the tab
     * that is already selected, so those taps never reach the listener.
     */
    private int mCurrentTab = 0;
    /**
     * May be null; onClick checks for null, so clicks still restyle tabs before a listener is set.
     */
    private OnTabSelectedListener mOnTabSelectedListener;

    private View mHomeTab0;
    private View mHomeTab1;
    private View mHomeTab2;
    private View mHomeTab3;
    private View mHomeTab4;
    private ImageView mHomeTab0Icon;
    private ImageView mHomeTab1Icon;
    private ImageView mHomeTab3Icon;
    private ImageView mHomeTab4Icon;
    private TextView mHomeTab0Text;
    private TextView mHomeTab1Text;
    private TextView mHomeTab3Text;
    private TextView mHomeTab4Text;



    /**
     * Receives the clicked tab view's resource id, such as R.id.home_tab3, not the 0 to 4 index.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int tabId);
    }

    public HomeBarView(Context context,AttributeSet attrs){
        super(context,attrs);
    }

    /**
     * The layout must contain all five tab ids and the four icon and text ids, because each view
     * is used below without a null check.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mHomeTab0 = findViewById(R.id.home_tab0);
        mHomeTab1 = findViewById(R.id.home_tab1);
        mHomeTab2 = findViewById(R.id.home_tab2);
        mHomeTab3 = findViewById(R.id.home_tab3);
        mHomeTab4 = findViewById(R.id.home_tab4);

        mHomeTab0Icon = (ImageView) findViewById(R.id.home_tab_icon0);
        mHomeTab1Icon = (ImageView) findViewById(R.id.home_tab_icon1);
        mHomeTab3Icon = (ImageView) findViewById(R.id.home_tab_icon3);
        mHomeTab4Icon = (ImageView) findViewById(R.id.home_tab_icon4);

        mHomeTab0Text = (TextView) findViewById(R.id.home_tab_text0);
        mHomeTab1Text = (TextView) findViewById(R.id.home_tab_text1);
        mHomeTab3Text = (TextView) findViewById(R.id.home_tab_text3);
        mHomeTab4Text = (TextView) findViewById(R.id.home_tab_text4);

        mHomeTab0.setOnClickListener(this);
        mHomeTab1.setOnClickListener(this);
        mHomeTab2.setOnClickListener(this);
        mHomeTab3.setOnClickListener(this);
        mHomeTab4.setOnClickListener(this);



        // Same styling as setFirstBarActive, so tab 0 starts out selected.
        mCurrentTab = 0;
        mHomeTab0Icon.setImageResource(R.drawable.button1_p);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5);

        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));
    }
    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mOnTabSelectedListener = listener;
    }
    /**
     * Changes the state without calling the listener. Only 0, 1, 3 and 4 have styling; 2 or any
     * other value is stored in mCurrentTab but leaves icons and labels as they were.
     */
    public void setActiveBar(int tab){
        mCurrentTab = tab;
        switch(mCurrentTab){
            case 0:
                setFirstBarActive();
                break;
            case 1:
                setSecondBarActive();
                break;
            case 3:
                setFourBarActive();
                break;
            case 4:
                setFiveBarActive();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each case returns early when its tab is already selected, so neither styling nor the
        // listener runs; otherwise the new index is stored before restyling.
        switch (v.getId()) {
            case R.id.home_tab0:
                if (mCurrentTab == 0)
                    return;
                mCurrentTab = 0;
                setFirstBarActive();
                break;
            case R.id.home_tab1:
                if (mCurrentTab == 1)
                    return;
                mCurrentTab = 1;
                setSecondBarActive();
                break;
            // Tab 2 neither restyles nor changes mCurrentTab, so unless mCurrentTab is already 2
            // the click reaches the listener while the previous tab stays highlighted.
            case R.id.home_tab2:
                if (mCurrentTab == 2)
                    return;
                break;
            case R.id.home_tab3:
                if (mCurrentTab == 3)
                    return;
                mCurrentTab = 3;
                setFourBarActive();
                break;
            case R.id.home_tab4:
                if (mCurrentTab == 4)
                    return;
                mCurrentTab = 4;
                setFiveBarActive();
                break;
        }
        if (mOnTabSelectedListener != null) {
            mOnTabSelectedListener.onTabSelected(v.getId());
        }
    }

    /**
     * Each setXBarActive method writes all four styled tabs, so the result never depends on which
     * tab was highlighted before; only the named tab gets its _p drawable and the black color.
     */
    private void setFirstBarActive(){
        mHomeTab0Icon.setImageResource(R.drawable.button1_p);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5);

        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));
    }

    private void setSecondBarActive(){
        mHomeTab0Icon.setImageResource(R.drawable.button1);
        mHomeTab1Icon.setImageResource(R.drawable.button2_p);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5);

        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));
    }

    /**
     * Sets the four styled tabs to a different drawable set and every label to gray, leaving no
     * tab highlighted.
     */
    private void setThreeBarActive(){
        mHomeTab0Icon.setImageResource(R.drawable.icon_tab_home_n);
        mHomeTab1Icon.setImageResource(R.drawable.icon_tab_yijia_n);
        mHomeTab3Icon.setImageResource(R.drawable.icon_tab_bbs_n);
        mHomeTab4Icon.setImageResource(R.drawable.tab_icon_life);

        mHomeTab0Text.setTextColor(getResources().getColor(R.color.gray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.gray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.gray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Highlights tab index 3, the fourth view, since indices start at 0.
     */
    private void setFourBarActive(){
        mHomeTab0Icon.setImageResource(R.drawable.button1);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4_p);
        mHomeTab4Icon.setImageResource(R.drawable.button5);

        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebargray));
    }

    /**
     * Highlights tab index 4, the last tab.
     */
    private void setFiveBarActive(){
        mHomeTab0Icon.setImageResource(R.drawable.button1);
        mHomeTab1Icon.setImageResource(R.drawable.button2);
        mHomeTab3Icon.setImageResource(R.drawable.button4);
        mHomeTab4Icon.setImageResource(R.drawable.button5_p);

        mHomeTab0Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab1Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab3Text.setTextColor(getResources().getColor(R.color.newhomebargray));
        mHomeTab4Text.setTextColor(getResources().getColor(R.color.newhomebarblack));
    }
}

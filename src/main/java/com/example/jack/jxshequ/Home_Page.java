/*
 * A bottom bar of four TextView tabs switches a CustomViewPager between four fragments in a fixed
 * order: home page, scene, me and shopping. Each tab click swaps the tapped tab's icon to its
 * "current" variant and its text to the highlight color, resets the other three, and moves the
 * pager to the matching index. onResume jumps straight to the shopping tab when the starting
 * intent carries a "number" extra. onClik lets other code tell the shopping fragment to load its
 * personal-shop content.
 */
package com.example.jack.jxshequ;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import fragment.Home_Me;
import fragment.Home_ScenebaiFragment;
import fragment.Home_Shopping;
import fragment.Home_pageFragment;

import java.util.ArrayList;

import widget.CustomViewPager;
import widget.FragmentViewPagerAdapter;

public class Home_Page extends BaseActivity implements View.OnClickListener {
    private ArrayList<Fragment> fragmentList;
    private CustomViewPager viewPager;
    private TextView mainpage;
    private TextView shareRes;
    private TextView userCentre;
    private TextView userShopping;

    /**
     * Index i in white and current belongs to tab i and pager page i, so these arrays must keep
     * the same order as fragmentList.
     */
    private int[] white = {R.mipmap.home_page, R.mipmap.home_scenebai, R.mipmap.home_mebai, R.mipmap.home_shopping};
    private int[] current = {R.mipmap.home_pagecurrent, R.mipmap.home_scenebaicurrent, R.mipmap.home_mecurrent, R.mipmap.home_shoppingcurrent};
    /**
     * Kept as a field, unlike the other fragments, so onClik can call into it later.
     */
    Home_Shopping shopping;
    /**
     * Starts as "no", but onResume overwrites it with the extra's value, which is null when the
     * extra is absent.
     */
    private String numberTypes = "no";

    //绑定控件
    void bindFind() {
        // All four tabs and the pager must be bound here before onCreate attaches listeners to
        // them.
        viewPager = (CustomViewPager) findViewById(R.id.con_viewpager);
        mainpage = (TextView) findViewById(R.id.mainpage);
        shareRes = (TextView) findViewById(R.id.shareRes);
        userCentre = (TextView) findViewById(R.id.userCentre);
        userShopping = (TextView) findViewById(R.id.userShopping);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_page);
        bindFind();
        fragmentList = new ArrayList<Fragment>();
        Home_pageFragment page = new Home_pageFragment();
        Home_ScenebaiFragment scenebaiFragment = new Home_ScenebaiFragment();
        Home_Me me = new Home_Me();
        shopping = new Home_Shopping();
        // The order of these adds fixes the page indexes 0 to 3 used by every setCurrentItem call
        // in this class.
        fragmentList.add(page);
        fragmentList.add(scenebaiFragment);
        fragmentList.add(me);
        fragmentList.add(shopping);
        FragmentViewPagerAdapter adapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragmentList);
        viewPager.setAdapter(adapter);
        viewPager.setTouchDelegate(null);
        //底部按钮点击监听
        mainpage.setOnClickListener(this);
        shareRes.setOnClickListener(this);
        userCentre.setOnClickListener(this);
        userShopping.setOnClickListener(this);
        //默认颜色设置
        mainpage.setTextColor(getResources().getColor(R.color.login_btn_normal_color));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The starting intent is read again on each resume. While it is not replaced, a present
        // "number" extra sends the user back to the shopping tab every time the activity resumes.
        numberTypes = getIntent().getStringExtra("number");
        // Only whether the extra is present matters; its value is not used.
        if (numberTypes != null) {
            textviewbackgrud(mainpage, white[0]);
            textviewbackgrud(shareRes, white[1]);
            textviewbackgrud(userCentre, white[2]);
            textviewbackgrud(userShopping, current[3]);
            mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userShopping.setTextColor(getResources().getColor(R.color.login_btn_normal_color));
            viewPager.setCurrentItem(3);
        }
    }

    @Override
    public void onClick(View v) {
        // The four branches share one pattern: the tapped tab gets current[i] and the highlight
        // color, the others get white[j] and the normal color, and the pager moves to i. Adding a
        // tab means updating every branch.
        int id = v.getId();
        //主页按钮
        if (id == R.id.mainpage) {
            textviewbackgrud(mainpage, current[0]);
            textviewbackgrud(shareRes, white[1]);
            textviewbackgrud(userCentre, white[2]);
            textviewbackgrud(userShopping, white[3]);
            mainpage.setTextColor(getResources().getColor(R.color.login_btn_normal_color));
            shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userShopping.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            viewPager.setCurrentItem(0);
        }
        //分享按钮
        else if (id == R.id.shareRes) {
            textviewbackgrud(mainpage, white[0]);
            textviewbackgrud(shareRes, current[1]);
            textviewbackgrud(userCentre, white[2]);
            textviewbackgrud(userShopping, white[3]);
            mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            shareRes.setTextColor(getResources().getColor(R.color.login_btn_normal_color));
            userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userShopping.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            viewPager.setCurrentItem(1);
        }
        //个人中心按钮
        else if (id == R.id.userCentre) {
            textviewbackgrud(mainpage, white[0]);
            textviewbackgrud(shareRes, white[1]);
            textviewbackgrud(userCentre, current[2]);
            textviewbackgrud(userShopping, white[3]);
            mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userCentre.setTextColor(getResources().getColor(R.color.login_btn_normal_color));
            userShopping.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            viewPager.setCurrentItem(2);
        }
        //小店按钮
        else if (id == R.id.userShopping) {
            textviewbackgrud(mainpage, white[0]);
            textviewbackgrud(shareRes, white[1]);
            textviewbackgrud(userCentre, white[2]);
            textviewbackgrud(userShopping, current[3]);
            mainpage.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            shareRes.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userCentre.setTextColor(getResources().getColor(R.color.bottom_normal_color));
            userShopping.setTextColor(getResources().getColor(R.color.login_btn_normal_color));
            viewPager.setCurrentItem(3);
        }
    }
    //加载个人小店
    public void onClik(){
        // Delegates to the shopping fragment created in onCreate, so it needs onCreate to have run
        // first.
        shopping.ispersonal_home();
    }

    //底部按钮图标改变
    private void textviewbackgrud(TextView tv, int iconRes) {
        // setCompoundDrawables draws using the drawable's existing bounds, so the bounds are set
        // to its minimum size first. The second argument places the icon above the text.
        Drawable drawable = getResources().getDrawable(iconRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
    }
}

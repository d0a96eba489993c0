/*
 * Shows orders on six pager pages, one per tab label, and keeps the labels, the pager position and
 * a shared page index in step. onCreate builds the pages into two parallel lists, gives one to the
 * pager adapter and routes the six labels to onClick. Both a tap and a swipe end in the
 * page-change listener, which records the index, reloads that page and highlights one label.
 * refresh() and onActivityResult then use the recorded index to reach the page on screen.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import fragment.BaseFragment;
import fragment.Delivery_Order_Fragment;
import fragment.Evaluate_Order_Fragment;
import fragment.Payment_Order_Fargment;
import fragment.Take_delivery_Fragment;
import fragment.Whole_Order_Fragment;
import fragment.YIWANCHENG_Fragment;

import java.util.ArrayList;

import widget.CustomViewPager;
import widget.FragmentViewPagerAdapter;

/*
    订单页面  fragment viewpager
 */
public class Activity_Order extends BaseActivity implements View.OnClickListener {
    /**
     * Six tab labels plus the header title; each label maps to one fixed pager position, from
     * whole_tv at 0 to yiwancheng at 5.
     */
    private TextView whole_tv, payment, Evaluate, Delivergoods, Goodsreceipt, yiwancheng,title;
    /**
     * Pages handed to the pager adapter; the position of a fragment in this list is its page
     * index.
     */
    private ArrayList<Fragment> fragmentList;
    /**
     * Holds the same fragment objects as fragmentList in the same order, typed as BaseFragment so
     * refresh() can be called on index i for page i.
     */
    private ArrayList<BaseFragment> basefragmentList;    //用于刷新fragment page里面数据
    private CustomViewPager viewPager;
    /**
     * Starts at 0, matching the pager's first page; onClick and onPageSelected rewrite it, so it
     * must stay in 0..5 to index both lists.
     */
    int currentPage = 0;      //判断的viewpagerindex


    private int[] white = new int[]{R.drawable.shape_order_selected, R.drawable.shape_order_selected, R.drawable
            .shape_order_selected, R.drawable.shape_order_selected};
    private int[] current = new int[]{R.drawable.shape_order_selected, R.drawable.shape_order_selected, R.drawable
            .shape_order_selected, R.drawable.shape_order_selected};
    /**
     * 绑定 组件
     */
    void bindFind(){

        // Must run after setContentView, or every lookup returns null and the setText and listener
        // calls in onCreate fail.
        viewPager=(CustomViewPager)findViewById(R.id.con_viewpager);
        whole_tv=(TextView)findViewById(R.id.whole_tv);
        payment=(TextView)findViewById(R.id.payment);
        Delivergoods=(TextView)findViewById(R.id.Delivergoods);
        Goodsreceipt=(TextView)findViewById(R.id.Goodsreceipt);
        Evaluate=(TextView)findViewById(R.id.evaluate);
        yiwancheng = (TextView) findViewById(R.id.yiwancheng);
        title=(TextView)findViewById(R.id.title);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        // Views are looked up before the title, adapter and listeners below use them.
        bindFind();

        title.setText("我的订单");
        fragmentList=new ArrayList<Fragment>();
        basefragmentList=new ArrayList<BaseFragment>();
        // Each fragment is created once and added to both lists, so both lists point at the very
        // same page objects.
        Whole_Order_Fragment whole_fragment=new Whole_Order_Fragment();
        Payment_Order_Fargment payment_fragment=new Payment_Order_Fargment();
        Delivery_Order_Fragment delivery_fragment=new Delivery_Order_Fragment();
        Take_delivery_Fragment take_fragment=new Take_delivery_Fragment();
        Evaluate_Order_Fragment  evaluate_fragment=new Evaluate_Order_Fragment();
        YIWANCHENG_Fragment yiwancheng_fragment = new YIWANCHENG_Fragment();
        // The add order fixes the page indices: whole 0, payment 1, delivery 2, take 3, evaluate
        // 4, yiwancheng 5. The switch cases in onClick and onPageSelected rely on this order;
        // reordering the adds without them highlights and refreshes the wrong tab.
        fragmentList.add(whole_fragment);
        basefragmentList.add(whole_fragment);
        fragmentList.add(payment_fragment);
        basefragmentList.add(payment_fragment);
        fragmentList.add(delivery_fragment);
        basefragmentList.add(delivery_fragment);
        fragmentList.add(take_fragment);
        basefragmentList.add(take_fragment);
        fragmentList.add(evaluate_fragment);
        basefragmentList.add(evaluate_fragment);

        fragmentList.add(yiwancheng_fragment);
        basefragmentList.add(yiwancheng_fragment);

        // The adapter receives fragmentList, so its size of six bounds setCurrentItem and the
        // positions passed to onPageSelected.
        FragmentViewPagerAdapter adapter=new FragmentViewPagerAdapter(getSupportFragmentManager(),viewPager,fragmentList);
        viewPager.setAdapter(adapter);


        // Clears any touch delegate on the pager view, so touches are handled by the pager itself.
        viewPager.setTouchDelegate(null);
        viewPager.setNoScroll(false);



        // All six labels share this activity as listener; onClick tells them apart by view id.
        whole_tv.setOnClickListener(this);
        payment.setOnClickListener(this);
        Delivergoods.setOnClickListener(this);
        Goodsreceipt.setOnClickListener(this);
        Evaluate.setOnClickListener(this);
        yiwancheng.setOnClickListener(this);
        //滑动事件监听
        addListener();
    }

    /**
     * 刷新页面 订单数据
     */
     public   void refresh(){
        // Only the page shown is refreshed. currentPage must stay within 0..5 or get() throws
        // IndexOutOfBoundsException.
        basefragmentList.get(currentPage).refresh();
    }

    @Override
    public void onClick(View view) {
        // Each case sets currentPage before switching pages, so refresh() and onActivityResult target
        // the new page at once. setCurrentItem fires onPageSelected only when the page actually
        // changes, and that callback refreshes the page and repeats the highlighting. Clicking the
        // tab already shown therefore reloads nothing.
        switch (view.getId()){
            // Whole tab: index 0. The label colours are set here and again by onPageSelected(0)
            // when the page changes.
            case R.id.whole_tv:
                 currentPage = 0;
                textviewbackgrudchoice(whole_tv);
                textviewbackgrudcancal(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                // For example, tapping this label while page 3 shows sets currentPage to 0,
                // highlights whole_tv, then moves to page 0, whose onPageSelected refreshes
                // basefragmentList.get(0).
                viewPager.setCurrentItem(0);
                break;
            case R.id.payment:
                currentPage = 1;
                textviewbackgrudcancal(whole_tv);
                textviewbackgrudchoice(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                viewPager.setCurrentItem(1);
                break;
            case R.id.Delivergoods:
                currentPage = 2;
                textviewbackgrudcancal(whole_tv);
                textviewbackgrudcancal(payment);
                textviewbackgrudchoice(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                viewPager.setCurrentItem(2);
                break;
            case R.id.Goodsreceipt:
                currentPage = 3;
                textviewbackgrudcancal(whole_tv);
                textviewbackgrudcancal(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudchoice(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                viewPager.setCurrentItem(3);
                break;
            case R.id.evaluate:
                currentPage = 4;
                textviewbackgrudcancal(whole_tv);
                textviewbackgrudcancal(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudchoice(Evaluate);
                textviewbackgrudcancal(yiwancheng);
                viewPager.setCurrentItem(4);
                break;
            case R.id.yiwancheng:
                currentPage = 5;
                textviewbackgrudcancal(whole_tv);
                textviewbackgrudcancal(payment);
                textviewbackgrudcancal(Delivergoods);
                textviewbackgrudcancal(Goodsreceipt);
                textviewbackgrudcancal(Evaluate);
                textviewbackgrudchoice(yiwancheng);
                viewPager.setCurrentItem(5);
                break;
        }
    }
    /**
     * viewpager 滑动监听
     */
    private void addListener(){
        // setOnPageChangeListener keeps a single listener, so this one is the only place page
        // changes are handled.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Scroll progress is not used; only the settled page matters.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and setCurrentItem from onClick both land here. Every page entry
                // refreshes that page's data and highlights exactly one tab, which keeps currentPage,
                // the labels and the pager in step.
                switch (position){
                    // Every case sets currentPage first, so a later onActivityResult or refresh()
                    // reaches the page now shown, then reloads it with a fixed index equal to
                    // position.
                    case 0:
                        currentPage = 0;
                        basefragmentList.get(0).refresh();
                        textviewbackgrudchoice(whole_tv);
                        textviewbackgrudcancal(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    // Payment page: reload index 1 and highlight payment, leaving the other five
                    // labels plain.
                    case 1:
                        currentPage = 1;
                        basefragmentList.get(1).refresh();
                        textviewbackgrudcancal(whole_tv);
                        textviewbackgrudchoice(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    case 2:
                        currentPage = 2;
                        basefragmentList.get(2).refresh();
                        textviewbackgrudcancal(whole_tv);
                        textviewbackgrudcancal(payment);
                        textviewbackgrudchoice(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    case 3:
                        currentPage = 3;
                        basefragmentList.get(3).refresh();
                        textviewbackgrudcancal(whole_tv);
                        textviewbackgrudcancal(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudchoice(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    case 4:
                        currentPage = 4;
                        basefragmentList.get(4).refresh();
                        textviewbackgrudcancal(whole_tv);
                        textviewbackgrudcancal(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudchoice(Evaluate);
                        textviewbackgrudcancal(yiwancheng);
                        break;
                    // Last page: reload index 5 and highlight yiwancheng; a position outside 0..5
                    // matches no case and changes nothing.
                    case 5:
                        currentPage = 5;
                        basefragmentList.get(5).refresh();
                        textviewbackgrudcancal(whole_tv);
                        textviewbackgrudcancal(payment);
                        textviewbackgrudcancal(Delivergoods);
                        textviewbackgrudcancal(Goodsreceipt);
                        textviewbackgrudcancal(Evaluate);
                        textviewbackgrudchoice(yiwancheng);
                        break;
                }
            }

            // Drag and settle states are not used.
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The result goes to the fragment shown when it arrives, picked by currentPage, whatever page
     * started the request.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragmentList.get(currentPage).onActivityResult(requestCode, resultCode, data);
    }
    /**
     * 选中TextView 背景
     * @param textView 选中的TextView
     */
    private void textviewbackgrudchoice(TextView textView){
        // Selected look: white text on the selected shape; paired with textviewbackgrudcancal so
        // that each switch case leaves exactly one label highlighted.
        textView.setTextColor(getResources().getColor(R.color.colorWhite));
        textView.setBackgroundResource(R.drawable.shape_order_selected);
    }
    /**
     * 取消选中TextView 背景
     * @param textView 取消选中的TextView
     */
    private void textviewbackgrudcancal(TextView textView){
        // Plain look: black text on a white background, applied to the five labels that are not
        // current.
        textView.setTextColor(getResources().getColor(R.color.colorBlack));
        textView.setBackgroundResource(R.color.colorWhite);
    }

}

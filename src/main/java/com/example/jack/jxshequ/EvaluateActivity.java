/*
 * Hosts the review screen: it takes the MyOrderBean passed under OrderBean and forwards it, under
 * the same key, to a new EvaluateFragment placed in fl_content.
 */
package com.example.jack.jxshequ;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import bean.MyOrderBean;

import fragment.EvaluateFragment;

//商品评价和发表评论
public class EvaluateActivity extends AppCompatActivity {
    private TextView title;
    private MyOrderBean data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_back);
        title = (TextView) findViewById(R.id.title);
        title.setText("发表评价");
        data = (MyOrderBean) getIntent().getSerializableExtra("OrderBean");
        EvaluateFragment fragment = new EvaluateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("OrderBean", data);
        fragment.setArguments(bundle);
        // replace swaps out any fragment already in fl_content, so only this one is shown.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commit();
    }

    /**
     * Closes the screen; the View argument is not used.
     */
    public void onBackClick(View v) {
        finish();
    }
}

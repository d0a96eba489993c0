/*
 * Hosts the 申请退单 screen. It sets the title, reads the MyOrderBean passed under "OrderBean", and
 * hands it unchanged under the same key to a ChargeBackFragment placed in fl_content.
 */
package com.example.jack.jxshequ;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import bean.MyOrderBean;

import fragment.ChargeBackFragment;

/**
 * 申请退单
 */
public class ChargeBackActivity extends AppCompatActivity {

    private TextView title;
    private MyOrderBean data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_back);
        title = (TextView)findViewById(R.id.title);
        title.setText("申请退单");
        // A missing extra leaves data null, and the fragment then receives null under the same
        // key.
        data = (MyOrderBean) getIntent().getSerializableExtra("OrderBean");
        ChargeBackFragment fragment = new ChargeBackFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("OrderBean", data);
        fragment.setArguments(bundle);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, fragment).commit();
    }

    /**
     * This class extends AppCompatActivity rather than BaseActivity, so it declares its own back
     * handler, which only closes the screen.
     */
    public void onBackClick(View v) {
        finish();
    }
}

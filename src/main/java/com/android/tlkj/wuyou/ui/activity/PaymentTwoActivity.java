/*
 * Shows a placeholder screen that holds only a fixed notice, set on the text view with id a.
 * Before inflating the layout, it reads a serialized list of PayCoins from the launching intent
 * under the key "jiaofei".
 */
package com.android.tlkj.wuyou.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.PayCoins;

import java.util.List;

public class PaymentTwoActivity extends ToolbarActivity {

    List<PayCoins> payCoinses = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payCoinses = (List<PayCoins>) getIntent().getSerializableExtra("jiaofei");
        setContentView(R.layout.activity_payment_two);
        TextView textView = (TextView) findViewById(R.id.a);
        textView.setText("此功能暂未开放");
    }
}

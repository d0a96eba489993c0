/*
 * Reads the stored user once and shows its uid as the invite code. The button shares a text built
 * from the app name, the user's xmmc and the uid.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.data.model.User;

/**
 * 邀请家人：显示本人的邀请码（手机号），家人注册时填在邀请码一栏；按钮把邀请文字分享出去。
 */
public class InviteFamilyActivity extends ToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_family);
        // Final, so the click listener uses this same User object; the user is not read again when
        // the button is pressed.
        final User user = User.getUserFromDb();
        ((TextView) findViewById(R.id.invite_code)).setText(user.uid);
        findViewById(R.id.invite_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, getString(R.string.invite_text, getString(R.string.app_name), user.xmmc, user.uid));
                // createChooser asks which app to use each time, listing the apps that accept
                // plain text.
                startActivity(Intent.createChooser(send, getString(R.string.invite_button)));
            }
        });
    }
}

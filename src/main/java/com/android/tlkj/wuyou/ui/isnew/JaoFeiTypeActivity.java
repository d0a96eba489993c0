/*
 * Builds a payment menu of six text buttons that open bill, prepayment, history and top-up
 * screens, an external app, or a download prompt. onCreate first sets default targets in initView,
 * then initSpecial rewires some buttons when the app's package name contains one of the listed
 * fragments. The startPayRecord listener is shared state: initView gives it to text3, initSpecial
 * may replace it and later hand it to text2, so the order of those loops matters. Because
 * startActivity is overridden to finish this activity, leaving through any button closes the menu.
 */
package com.android.tlkj.wuyou.ui.isnew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.ui.activity.PayRecordActivity;
import com.android.tlkj.wuyou.ui.activity.Payment2Activity;
import com.android.tlkj.wuyou.ui.activity.Payment3Activity;
import com.android.tlkj.wuyou.ui.activity.PrepayActivity;
import com.android.tlkj.wuyou.ui.activity.ToolbarActivity;

public class JaoFeiTypeActivity extends ToolbarActivity {
	TextView text1, text2, text3, text4, text5, text6;
	/**
	 * Fragments matched with contains, so any package name that contains one of them qualifies.
	 */
	String[] yingfuzhangdan3 ={"xinbang"};
	String[] yingfuzhangdan4 ={"juxin","huazhu","wennuanzhijia",};
	String[] yingfuzhangdan5notime ={"qianxu"};
	/**
	 * Builds matching these fragments move the history entry from text3 to text2 and blank out
	 * text3.
	 */
	String[] feiyongyujiaowu = {"xinbang","qianxu","juxin","huazhu","zhengda",};
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feileitype);
		// initView must run first: it looks up the views that initSpecial rewires and sets the
		// defaults that it overrides.
		initView();
		initSpecial();
	}

	/**
	 * Every launch made from this activity also finishes it, including the external app and
	 * browser intents, so the menu does not stay on the back stack.
	 */
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		finish();
	}

	private void initSpecial(){
		String pacName=getPackageName();
		// Each loop stops at its first matching fragment, but the loops are independent, so a
		// match in a later array replaces the text1 listener set by an earlier one.
		for (String name:yingfuzhangdan3){
			if(pacName.contains(name)){
				text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(JaoFeiTypeActivity.this, Payment3Activity.class).putExtra("title", "应付账单"));
						overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
					}
				});
				break;
			}
		}
		for (String name:yingfuzhangdan4){
			if(pacName.contains(name)){
				text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(JaoFeiTypeActivity.this, Payment4Activity.class).putExtra("title", "全部账单▼"));
						overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
					}
				});
				// Reassigning the field matters for the last loop, which hands whatever
				// startPayRecord holds to text2; text3 is rebound because it still holds the
				// previous listener object.
				startPayRecord =new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(JaoFeiTypeActivity.this, PayRecord4Activity.class).putExtra("title", "缴费历史"));
						overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
					}
				};
				text3.setOnClickListener(startPayRecord);
				break;
			}
		}

		for (String name:yingfuzhangdan5notime){
			if(pacName.contains(name)){
				text1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(JaoFeiTypeActivity.this, Payment5Activity.class).putExtra("title", "全部账单▼"));
						overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
					}
				});
				startPayRecord =new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(JaoFeiTypeActivity.this, PayRecord4Activity.class).putExtra("title", "缴费历史"));
						overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
					}
				};
				text3.setOnClickListener(startPayRecord);
				break;
			}
		}
		// Runs last so that it picks up the history listener chosen above: for a package
		// containing juxin, text2 opens PayRecord4Activity, while for xinbang it keeps
		// PayRecordActivity.
		for (String name:feiyongyujiaowu){
			if(pacName.contains(name)){
				Drawable drawable = getResources().getDrawable(R.drawable.icon_1026_3);
				// setCompoundDrawables draws nothing without bounds, so the drawable's
				// minimum-size rectangle is set first.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				text2.setCompoundDrawables(null, drawable, null, null); //设置上图标
				text2.setOnClickListener(startPayRecord);
				text2.setText("缴费历史");
				text3.setText("");
				text3.setCompoundDrawables(null, null, null, null); //清除图标
				text3.setOnClickListener(null);

				break;
			}
		}
	}
	private void initView(){
		text1= (TextView) findViewById(R.id.text1);
		text2= (TextView) findViewById(R.id.text2);
		text3= (TextView) findViewById(R.id.text3);
		text4= (TextView) findViewById(R.id.text4);
		text5= (TextView) findViewById(R.id.text5);
		text6= (TextView) findViewById(R.id.text6);

		text1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(JaoFeiTypeActivity.this, Payment2Activity.class).putExtra("title", "应付账单"));
				overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
			}
		});

		text2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(JaoFeiTypeActivity.this, PrepayActivity.class).putExtra("title", "费用预缴"));
				overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
			}
		});
		// Field initializers run before onCreate, so startPayRecord already holds the
		// PayRecordActivity listener here.
		text3.setOnClickListener(startPayRecord);

		text4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(JaoFeiTypeActivity.this, CHLLActivity.class).putExtra("title", "流量充值"));
				overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
			}
		});
		text5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null when no app with this package is installed, which selects the download
				// prompt below.
				Intent cmbAppIntent = getPackageManager().getLaunchIntentForPackage("cmb.pb");
				if (cmbAppIntent != null) {
					startActivity(cmbAppIntent);

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(JaoFeiTypeActivity.this)
							.setMessage("您的手机并未安装招商银行APP，是否下载？")
							.setNegativeButton(R.string.cancel, null);

					builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

						@Override

						public void onClick(DialogInterface dialog, int which) {

							Intent viewIntent = new Intent(

									"android.intent.action.VIEW", Uri.parse("https://t.cmbchina.com/life"));

							startActivity(viewIntent);

						}

					}).show();

				}


			}
		});
	}
	/**
	 * Default history listener; initSpecial may replace the field, but a view keeps whichever
	 * listener object it was given.
	 */
	View.OnClickListener startPayRecord = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(JaoFeiTypeActivity.this, PayRecordActivity.class).putExtra("title", "缴费历史"));
			overridePendingTransition(R.anim.activity_open_in_from_right, R.anim.activity_open_out_from_right);
		}
	};
}

/*
 * Shows a full-screen, non-dimming loading dialog with a title, a message, a dot line and a back
 * area that closes the host activity. Callers set text with setShowMessage, then call showProgress
 * and later dismissProgress; setting text alone does not show the dialog. With a Handler, initView
 * posts message 1 after 100 ms, and the dot line advances only when handlerText is called.
 */
package widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jack.jxshequ.BaseActivity;
import com.example.jack.jxshequ.R;

public class ProgressLoadDialog extends Dialog implements BaseFzProgressDialogLoad {

    /**
     * Three characters, so handlerText cycles dotIndex through 0, 1, 2 and shows one to three
     * dots.
     */
    static final String LOADING_DOTS = "...";
    private int dotIndex = 0;
    String tempStr = "";
    private TextView loadingTxt;
    private TextView loadingTxt1;
    private TextView title;

    private Handler handler;

    private Context context;
    private BaseActivity activity;

    public ProgressLoadDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public ProgressLoadDialog(Context context, Handler handler, BaseActivity activity) {
        // this(...) runs initView while handler is still null, so no message is posted there; the
        // second initView below runs after handler is set, and that call posts it.
        this(context, R.style.CustomDialog1);
        this.context = context;
        this.handler = handler;
        this.activity = activity;
        initView();
    }

    public ProgressLoadDialog(Context context, String strMessage) {
        this(context, R.style.CustomDialog, strMessage);
        this.context = context;
    }

    public ProgressLoadDialog(Context context, int resid, String strMessage) {
        this(context, resid);
        this.context = context;
        initView();
    }

    /**
     * activity is set only by the Handler constructor, so the host is finished through context,
     * the activity every constructor is given (initView casts it too), here and in the toBack click.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ((Activity) context).finish();
    }

    /**
     * Requires context to be an Activity, both for the display lookup and for the toBack click.
     */
    private void initView() {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0;
        this.setCanceledOnTouchOutside(false);

        // Full-screen dialog sized to the hosting activity's display
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();
        lp.height = display.getHeight();


        this.setContentView(R.layout.dialog_progress_load);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
        rel.setAlpha(0.9f);
        RelativeLayout toBack = (RelativeLayout) findViewById(R.id.toBack);
        // Tapping toBack finishes the host activity instead of only dismissing the dialog.
        toBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) context).finish();
            }
        });
        loadingTxt = (TextView) findViewById(R.id.loadingTxt);
        loadingTxt1 = (TextView) findViewById(R.id.loadingTxt1);
        title = (TextView) findViewById(R.id.title);
        getWindow().setAttributes(lp);

        dotIndex = 0;

        // The message is posted when the dialog is built, not when it is shown.
        if (handler != null)
            handler.sendEmptyMessageDelayed(1, 100);
    }


    // Appends the next dot of the loading animation, restarting after the last one
    public void handlerText() {

        tempStr = tempStr + LOADING_DOTS.charAt(dotIndex);
        loadingTxt1.setText(tempStr + "");
        if (dotIndex == LOADING_DOTS.length() - 1) {
            tempStr = "";
            dotIndex = 0;
        } else {
            dotIndex++;
        }
    }

    public BaseFzProgressDialogLoad setShowMessage(String message, String titleText) {

        // Drops the last three characters, so "Loading..." becomes "Loading". There is no try
        // here, so a null message or one under three characters throws to the caller. Works
        // whether or not the dialog is showing.
        loadingTxt.setText(message.substring(0, message.length() - 3));
        title.setText(titleText);
        return this;
    }

    public BaseFzProgressDialogLoad showProgress() {
        try {
            if (!isShowing()) {
                show();
            }
        } catch (Exception e) {
        }
        return this;
    }

    public BaseFzProgressDialogLoad dismissProgress() {
        try {
            // Leaves dotIndex and tempStr as they are, so a later show resumes the dot cycle where
            // it stopped.
            dismiss();
        } catch (Exception e) {
        }
        return this;
    }
}

/*
 * Shows a full-screen, non-dimming progress dialog with a message line and a second line that
 * cycles through one to three dots. showProgress sets the message and shows the dialog, and
 * dismissProgress hides it and resets the dot state. When a Handler is given, showing posts
 * message 1 after 100 ms. The dots advance only when handlerText is called, and dismissProgress
 * removes any pending message 1.
 */
package widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.jack.jxshequ.R;

public class BBProgressDialog extends Dialog implements BaseFzProgressDialog {

    /**
     * Its length of three sets the cycle, so dotIndex runs 0, 1, 2 and then wraps.
     */
    static final String LOADING_DOTS = "...";
    private int dotIndex = 0;
    String tempStr = "";
    private TextView loadingTxt;
    private TextView loadingTxt1;


    private Handler handler;

    private Context context;

    public BBProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initView();
    }

    public BBProgressDialog(Context context, Handler handler) {
        this(context, R.style.CustomDialog);
        this.context = context;
        // Only this constructor stores a handler, so only dialogs built with it post message 1.
        this.handler = handler;
        initView();
    }

    public BBProgressDialog(Context context, String strMessage) {
        this(context, R.style.CustomDialog, strMessage);
        this.context = context;
    }

    public BBProgressDialog(Context context, int resid, String strMessage) {
        this(context, resid);
        this.context = context;
        initView();
    }



    /**
     * The context must be an Activity, because it is cast to one to read the display size; any
     * other context throws ClassCastException.
     */
    private void initView() {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0;
        this.setCanceledOnTouchOutside(false);

        // Full-screen dialog sized to the hosting activity's display
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        lp.width = display.getWidth();
        lp.height = display.getHeight();


        this.setContentView(R.layout.dialog_progress);
        RelativeLayout rel = (RelativeLayout) findViewById(R.id.rel);
        rel.setAlpha(0.9f);
        loadingTxt = (TextView) findViewById(R.id.loadingTxt);
        loadingTxt1 = (TextView) findViewById(R.id.loadingTxt1);
        getWindow().setAttributes(lp);

        dotIndex = 0;
    }


    // Appends the next dot of the loading animation, restarting after the last one
    public void handlerText() {

        // Trace: successive calls show ".", "..", "...", and then ".", because both fields reset
        // after the third dot.
        tempStr = tempStr + LOADING_DOTS.charAt(dotIndex);
        loadingTxt1.setText(tempStr + "");
        if (dotIndex == LOADING_DOTS.length() - 1) {
            tempStr = "";
            dotIndex = 0;
        } else {
            dotIndex++;
        }
    }

    public BaseFzProgressDialog setShowMessage(String message) {

        try {
            if (!isShowing()) {
                // Drops the last three characters, so "Loading..." shows as "Loading". A null
                // message or one under three characters throws, the empty catch swallows it, and
                // the text stays unchanged. Nothing happens while the dialog is already showing.
                loadingTxt.setText(message.substring(0, message.length() - 3));
                if (handler != null)
                    handler.sendEmptyMessageDelayed(1, 100);

            }
        } catch (Exception e) {
        }

        return this;
    }

    public BaseFzProgressDialog showProgress(String message) {

        try {
            if (!isShowing()) {
                loadingTxt.setText(message.substring(0, message.length() - 3));
                if (handler != null)
                    handler.sendEmptyMessageDelayed(1, 100);
                show();
            }
        } catch (Exception e) {
        }
        return this;
    }

    public BaseFzProgressDialog dismissProgress() {
        try {
            if (handler != null)
                handler.removeMessages(1);
            // Resetting here makes the next showing start again from a single dot.
            dotIndex = 0;
            tempStr = "";
            dismiss();
        } catch (Exception e) {
        }
        return this;
    }


}

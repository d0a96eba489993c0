/*
 * Turns a stored or newly entered 10-character card number into a QR code image. onCreate reads
 * "kahao" from the "yezhuxinxikahao" preferences. When it is empty, the screen shows an entry
 * field and a button that validates, saves and starts the single background task. When it is set,
 * the code is built at once, and a delete button removes the saved value and closes the screen.
 * The task shows a progress dialog, fills mBitmap off the main thread, and sets it on the image
 * view afterwards.
 */
package com.android.tlkj.wuyou.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.util.ToBase64;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.IOException;

public class MyQRAcitivity extends ToolbarActivity {

    ImageView img;
    Bitmap mBitmap;
    Button button;
    Button btn_delete;
    EditText editText;
    String cardNumber;
    ProgressDialog dialog;

    /**
     * One task per activity instance. An AsyncTask can be executed only once, so each path in
     * onCreate calls execute at most one time.
     */
    final AsyncTask asyncTask = new AsyncTask() {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(mContext, "请稍等", "正在生成...");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try {
                // Appends "|||" to the card number before encoding. Exceptions are only printed,
                // which leaves mBitmap null.
                toQRCode(cardNumber + "|||");
                // Holds the progress dialog on screen for at least an extra 300 ms after
                // generation.
                Thread.sleep(300);
            } catch (WriterException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if (mBitmap!=null) {
                // Runs on the main thread, so the image view can be updated here.
                img.setImageBitmap(mBitmap);
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
            super.onPostExecute(o);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myqr);
        editText = (EditText) findViewById(R.id.myqr_number);
        button = (Button) findViewById(R.id.myqr_btn);

        btn_delete = (Button) findViewById(R.id.delete_cardid);

        img = (ImageView) findViewById(R.id.myqr_img);
        String kahao = mContext.getSharedPreferences("yezhuxinxikahao", Context.MODE_PRIVATE).getString("kahao", "");
        if (TextUtils.isEmpty(kahao)) {
            editText.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.GONE);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The text is taken untrimmed, so surrounding spaces count toward the length.
                    cardNumber = editText.getText().toString();
                    if (TextUtils.isEmpty(cardNumber)) {
                        Toast.makeText(mContext, "请输入业主信息卡号", Toast.LENGTH_LONG).show();
                        return;
                    }
                    //业主信息卡号验证
                    if (cardNumber.length() != 10) {
                        Toast.makeText(mContext, "业主信息卡号为10位数字，请核实！", Toast.LENGTH_LONG).show();
                        return;
                    }
                    SharedPreferences sp = mContext.getSharedPreferences("yezhuxinxikahao", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("kahao", cardNumber);
                    // commit writes synchronously, so reopening the screen takes the stored-number
                    // branch.
                    editor.commit();

                    asyncTask.execute();
                    // Removing the listener stops a second tap from calling execute on the
                    // already-started task.
                    button.setOnClickListener(null);
                }
            });

        } else {
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SharedPreferences settings = getSharedPreferences("yezhuxinxikahao", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    // Without the key, the next opening of the screen shows the entry form again.
                    editor.remove("kahao");
                    editor.commit();
                    finish();
                }
            });

            editText.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            cardNumber = kahao;
            asyncTask.execute();
        }
    }

    /**
     * Encodes the content to Base64 and then to hex through ToBase64, and renders that hex text as
     * a QR code requested at 150x150. Each matrix cell becomes one ARGB_8888 pixel, black when set
     * and white when clear.
     */
    private void toQRCode(String content) throws WriterException, IOException {
        //转base64
        String base64 = ToBase64.toBase64(content);
        Log.d("number_1", base64);
        base64 = ToBase64.toHex(base64);
        Log.d("number_2", base64);
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
        BitMatrix bitMatrix = multiFormatWriter.encode(base64, BarcodeFormat.QR_CODE, 150, 150);
        int w = bitMatrix.getWidth();
        int h = bitMatrix.getHeight();
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (bitMatrix.get(x, y)) {
                    // Pixels are stored row by row: with w = 150, cell (x=2, y=1) lands at index
                    // 152.
                    pixels[y * w + x] = Color.BLACK;
                } else {
                    pixels[y * w + x] = Color.WHITE;
                }
            }
        }
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The stride equals the width because the pixel array has no padding between rows.
        mBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}

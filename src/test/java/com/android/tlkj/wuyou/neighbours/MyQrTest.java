/*
 * Robolectric test of the owner QR screen: a card number that is not 10 digits is refused, and a
 * valid one is drawn as a QR image and saved in shared preferences. The bitmap is read back with
 * ZXing, and its text is unwrapped in steps: hexadecimal to bytes, the bytes as UTF-8 Base64 text,
 * and that Base64 decoded to "1234567890|||". Reopening the screen and tapping delete removes the
 * saved number.
 */
package com.android.tlkj.wuyou.neighbours;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.tlkj.wuyou.R;
import com.android.tlkj.wuyou.TestSupport;
import com.android.tlkj.wuyou.ui.activity.MyQRAcitivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;

@RunWith(RobolectricTestRunner.class)
public class MyQrTest {

    @Test
    public void theQrCodeDecodesBackToTheOwnersCardNumber() throws Exception {
        MyQRAcitivity screen = Screens.open(MyQRAcitivity.class, new Intent().putExtra("title", "我的二维码"));
        ((EditText) screen.findViewById(R.id.myqr_number)).setText("12345");
        screen.findViewById(R.id.myqr_btn).performClick();
        // Five digits fails the 10-digit check.
        assertEquals("业主信息卡号为10位数字，请核实！", ShadowToast.getTextOfLatestToast());

        ((EditText) screen.findViewById(R.id.myqr_number)).setText("1234567890");
        screen.findViewById(R.id.myqr_btn).performClick();
        ImageView img = screen.findViewById(R.id.myqr_img);
        TestSupport.waitFor(() -> img.getDrawable() instanceof BitmapDrawable);

        Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
        // getPixels fills the array row by row with ARGB ints, with the bitmap width as the
        // stride.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns the luminance of the pixels into black and white modules for
        // QRCodeReader.
        String hex = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // Base64 characters are ASCII, so the first byte is below 0x80. toByteArray therefore adds
        // no leading sign byte, and no text byte is zero.
        String base64 = new String(new BigInteger(hex, 16).toByteArray(), "UTF-8");
        assertEquals("1234567890|||", new String(Base64.decode(base64, Base64.DEFAULT), "UTF-8"));
        assertEquals("1234567890", RuntimeEnvironment.getApplication()
                .getSharedPreferences("yezhuxinxikahao", Context.MODE_PRIVATE).getString("kahao", null));

        // a stored card number is shown at once; deleting it forgets it
        MyQRAcitivity again = Screens.open(MyQRAcitivity.class, new Intent());
        // The reopened screen is not asserted on; the test checks only that delete removes "kahao"
        // from the preferences.
        again.findViewById(R.id.delete_cardid).performClick();
        assertNull(RuntimeEnvironment.getApplication()
                .getSharedPreferences("yezhuxinxikahao", Context.MODE_PRIVATE).getString("kahao", null));
    }
}

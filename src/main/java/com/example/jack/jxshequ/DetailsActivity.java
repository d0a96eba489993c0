/*
 * Shows one product's details and offers favorite, add-to-cart, buy and open-cart actions. Every
 * onResume reads the id extra and queries get_GoodDetails for that product. detailCallback then
 * fills the fields and views from the first result entry, and those fields gate and feed the click
 * handlers. The favorite add and delete, cart add and detail query each go through
 * startRequestTask with a map of form values and their own FutureCallback, and every callback
 * dismisses progressDialog before checking for an error. Only the id extra is read, so other
 * extras a caller sends are ignored here.
 */
package com.example.jack.jxshequ;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;

import fragment.Home_Shopping;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.Util;

public class DetailsActivity extends BaseActivity implements View.OnClickListener {
    private WebView details_webview;
    private TextView titile, righttext_id, price_str, details_title, details_perice, details_perm;
    private ImageView details_image;
    private TextView add_shoping;
    private TextView righttext;
    private String setImageURl;
    /**
     * Two fixed decimals with at least one integer digit, so 12.5 shows as 12.50 and 0.5 as 0.50.
     */
    DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * Stay null until detailCallback sets them, and are passed on to PriceActivity as they are.
     */
    private Double price, pricem;
    private Double carriage;
    private String productId, titilest, rmarks;
    /**
     * Stock count from the detail response; only a value of exactly 0 blocks adding to the cart.
     */
    private int number;
    /**
     * Mirrors the server's favorite state: the detail response sets it, and the add and delete
     * callbacks change it only on success.
     */
    private boolean favorited;
    /**
     * Defaults to false, so buy and cart clicks are refused until a detail response says the
     * product is on sale.
     */
    private boolean onselling;

    void bindFind() {
        details_webview = (WebView) findViewById(R.id.details_webview);
        titile = (TextView) findViewById(R.id.title);
        righttext_id = (TextView) findViewById(R.id.righttext_id);
        price_str = (TextView) findViewById(R.id.price_str);
        details_title = (TextView) findViewById(R.id.details_title);
        details_perice = (TextView) findViewById(R.id.details_perice);
        details_perm = (TextView) findViewById(R.id.details_perm);
        WindowManager wm = getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();//屏幕宽度
        details_image = (ImageView) findViewById(R.id.details_image);
        // The cast requires details_image to sit in a LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) details_image.getLayoutParams();
        Log.e("宽度", width + "");
        // Height equals screen width, making the image area square, for example 1080 x 1080 on a
        // 1080-pixel-wide screen.
        params.height = width;
        details_image.setLayoutParams(params);
        add_shoping = (TextView) findViewById(R.id.add_shoping);
        righttext = (TextView) findViewById(R.id.righttext);
        righttext.setBackgroundResource(R.mipmap.home_shoppingf);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detailsactivity);
        bindFind();
        titile.setText("商品详情");
        righttext_id.setVisibility(View.VISIBLE);
        righttext.setVisibility(View.VISIBLE);
        righttext.setOnClickListener(this);
        //收藏
        details_perm.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        righttext_id.setOnClickListener(this);
        price_str.setOnClickListener(this);
        add_shoping.setOnClickListener(this);

    }

    /**
     * Sets favorited and the icon, only when code is 1.
     */
    private FutureCallback<String> addCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Dismissed before anything else so the dialog closes on a network error, a failure
            // code and a parse failure alike.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    favorited = true;
                    Drawable drawable = getResources().getDrawable(R.mipmap.collection_get);
                    // setCompoundDrawables draws with the drawable's own bounds, so they must
                    // first be set from its size or the icon does not appear.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    righttext_id.setCompoundDrawables(null, drawable, null, null);
                    showShortToast("收藏成功！");
                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };
    private FutureCallback<String> delCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Mirror of addCallback: on code 1 it clears favorited and shows the plain icon.
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    favorited = false;
                    Drawable drawable = getResources().getDrawable(R.mipmap.collection_img);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    righttext_id.setCompoundDrawables(null, drawable, null, null);
                    showShortToast("取消成功！");
                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };
    private FutureCallback<String> carCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    showShortToast("成功加入购物车！");
                    // Sets the static Home_Shopping.isagen flag, and only after a successful cart
                    // add.
                    Home_Shopping.isagen = true;
                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.price_str:
                if (!onselling) {
                    // Also refused before the detail response arrives, since onselling starts
                    // false.
                    Toast.makeText(context, "此商品已下架...", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, PriceActivity.class);
                intent.putExtra("homeid", 10);
                intent.putExtra("titile", titilest);//名字
                // These values come from the last detail response, not from the extras this
                // activity was started with.
                intent.putExtra("price", price);
                intent.putExtra("pricem", pricem);
                intent.putExtra("subtiele", rmarks);
                intent.putExtra("number", number);
                intent.putExtra("id", productId);
                intent.putExtra("carriage", carriage);
                intent.putExtra("img", setImageURl);
                startActivity(intent);

                break;
            case R.id.righttext_id://收藏
                // The flag follows the server: the callbacks set it, with the icon, only when they
                // get code 1.
                if (favorited) {
                    post_dell_detalis(productId);
                } else {
                    post_add_detalis(productId);
                }
                break;
            case R.id.add_shoping://添加到购物车
                // Sale status is checked before stock, so an off-sale item with no stock shows the
                // off-sale toast.
                if (!onselling) {
                    Toast.makeText(context, "此商品已下架...", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (number == 0) {
                    showShortToast("库存不足");
                    return;
                }
                post_add_shopping(productId);
                break;
            case R.id.righttext://跳转购物车
                Intent cartIntent = new Intent(this, Home_Page.class);
                cartIntent.putExtra("number", "yes");
                startActivity(cartIntent);
                break;
        }
    }

    /////加入收藏
    private void post_add_detalis(String shoopingid) {
        Map<String, String> map = new HashMap<>();
        // The favorite services take the product as pid, while the cart service takes it as id.
        map.put("pid", shoopingid);
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(this) + "/api/mall/post_FavoritesAdd.ashx";
        startRequestTask(url, map, addCallback);
    }

    /////取消收藏
    private void post_dell_detalis(String shoopingdell) {
        Map<String, String> map = new HashMap<>();
        map.put("pid", shoopingdell);
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(this) + "/api/mall/post_FavoritesDelete.ashx";
        startRequestTask(url, map, delCallback);
    }

    //// 加入购物车
    private void post_add_shopping(final String shoopingid) {
        Map<String, String> map = new HashMap<>();
        map.put("id", shoopingid);
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(context) + "/api/mall/post_cartAdd.ashx?";
        startRequestTask(url, map, carCallback);
    }

    //// 商品详情接口
    private void post_get_shoppingmsg(String shoopingid) {
        Map<String, String> map = new HashMap<>();
        map.put("id", shoopingid);
        Log.e("商品id", shoopingid);
        map.put("ukey", Util.getUid(context));
        String url = Util.getUrl(this) + "/api/mall/get_GoodDetails.ashx?";
        // detailCallback handles the reply; the id sent is the one onResume read from the Intent.
        startRequestTask(url, map, detailCallback);
    }

    private FutureCallback<String> detailCallback = new FutureCallback<String>() {
        @Override
        public void onCompleted(Exception e, String result) {
            // Logs the raw body whenever one arrived, before the error check.
            if (result != null) {
                Log.e("商品详情数据===", result);
            }
            progressDialog.dismiss();
            if (e != null) {
                e.printStackTrace();
                Toast.makeText(DetailsActivity.this, "获取数据失败...", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("code") == 1) {
                    JSONArray jsonArray = jsonObject.getJSONArray("result");
                    // Only the first entry of result is used. Fields are assigned in order, so a
                    // missing required key such as carriage throws after favorited, rmarks, number
                    // and onselling are set, and before the image, prices, title and page are
                    // updated.
                    favorited = jsonArray.getJSONObject(0).getBoolean("favorited");
                    rmarks = jsonArray.getJSONObject(0).getString("rmarks");
                    number = jsonArray.getJSONObject(0).getInt("number");
                    // onselling is optional and becomes false when absent, which then blocks
                    // buying and cart adds.
                    onselling = jsonArray.getJSONObject(0).optBoolean("onselling", false);
                    carriage = jsonArray.getJSONObject(0).getDouble("carriage");//运费
                    setImageURl = jsonArray.getJSONObject(0).getString("img");//商品图片
                    //图片
                    if (setImageURl != null) {
                        Util.setImage(context, setImageURl, details_image);////给图片设置一个缓存和显示的效果
                    }
                    price = jsonArray.getJSONObject(0).getDouble("price");//商品的优惠价
                    details_perice.setText("￥" + df.format(price));
                    pricem = jsonArray.getJSONObject(0).getDouble("pricem");//商品价格
                    details_perm.setText("原价：￥" + df.format(pricem));
                    titilest = jsonArray.getJSONObject(0).getString("title");//商品名称
                    details_title.setText(titilest);
                    // Matches the icon to favorited, so the toggle in onClick starts from the
                    // server's state.
                    if (favorited) {
                        Drawable drawable = getResources().getDrawable(R.mipmap.collection_get);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        righttext_id.setCompoundDrawables(null, drawable, null, null);
                    } else {
                        Drawable drawable = getResources().getDrawable(R.mipmap.collection_img);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        righttext_id.setCompoundDrawables(null, drawable, null, null);
                    }
                    Log.e("获取数据", "URL" + setImageURl + "price" + price + "pricem" + pricem);
                    // The page at curl loads with JavaScript on, and the client set next keeps
                    // followed links inside this WebView.
                    details_webview.getSettings().setJavaScriptEnabled(true);
                    details_webview.loadUrl(jsonArray.getJSONObject(0).getString("curl"));
                    details_webview.setWebViewClient(new HelloWebViewClient());
                } else {
                    showShortToast(jsonObject.getString("message"));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning to this screen refetches favorite state, stock and
        // prices. The Intent must carry a string id, because Log.e rejects a null message.
        productId = getIntent().getStringExtra("id");
        Log.e("shujuid", productId);
        post_get_shoppingmsg(productId);
    }

    /**
     * Loading the url itself and returning true keeps every followed link inside this WebView
     * instead of handing it to another app.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}

package utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

/**
 * The mall's helpers. The main app hands the mall its server ("url"), the user key ("uid") and
 * the user ("user", Gson JSON of UserBean) in preferences of the same names; the city filter
 * chosen in ChooseAreaActivity is kept in "pid" and "cid".
 */
public class Util {
    /**
     * Order status labels by status code; the order tabs ask for codes 1 to 5.
     */
    private static final String[] STATUS = {"", "待付款", "待发货", "待收货", "待评价", "已完成", "已取消", "退款中", "已退款"};

    public Util(Context context) {
    }

    /**
     * Extra query parameters the mall adds to its list requests ("&name=value..."); none are
     * needed, so it is empty.
     */
    public String getId() {
        return "";
    }

    public static String getUrl(Context context) {
        return get(context, "url");
    }

    public static String getUid(Context context) {
        return get(context, "uid");
    }

    public static String getUser(Context context) {
        return context.getSharedPreferences("user", 0).getString("user", null);
    }

    public static String getPid(Context context) {
        return get(context, "pid");
    }

    public static void setPid(Context context, String pid) {
        context.getSharedPreferences("pid", 0).edit().putString("pid", pid).commit();
    }

    public static String getCid(Context context) {
        return get(context, "cid");
    }

    public static void setCid(Context context, String cid) {
        context.getSharedPreferences("cid", 0).edit().putString("cid", cid).commit();
    }

    private static String get(Context context, String name) {
        return context.getSharedPreferences(name, 0).getString(name, "");
    }

    public static String getStatus(int status) {
        return status >= 0 && status < STATUS.length ? STATUS[status] : "";
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Loads the picture at url into the view; an empty url leaves the view as it is.
     */
    public static void setImage(Context context, String url, ImageView imageView) {
        if (!TextUtils.isEmpty(url)) {
            Picasso.with(context).load(url).into(imageView);
        }
    }

    /**
     * The centred text a list shows when it has no rows.
     */
    public static TextView getEmptyView(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    /**
     * Makes a list that sits inside a scrolling parent as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}

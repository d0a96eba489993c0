package bean;

import android.graphics.Bitmap;

/**
 * One goods category: name, id and picture (a URL, or a bitmap shown until it loads).
 */
public class Home_ScenebaiFragmentBean {
    private String name;
    private int id;
    private String bitmapurl;
    private Bitmap bitmap;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBitmapurl() {
        return bitmapurl;
    }

    public void setBitmapurl(String bitmapurl) {
        this.bitmapurl = bitmapurl;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

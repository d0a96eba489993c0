/*
 * Data holder for one horizontal order entry: an int adat, date and weekday strings, a URL, a
 * Bitmap and a long tiem, each with a plain getter and setter.
 */
package bean;

import android.graphics.Bitmap;

public class OrderhorizontalBean {
    private int adat;
    private String orderdate,orderweek;
    private String URl;
    /**
     * Held by reference, so the decoded pixels stay in memory as long as this bean is reachable.
     */
    private Bitmap bitmap;
    private long tiem;


    public String getOrderdate() {
        return orderdate;
    }

    public void setOrderdate(String orderdate) {
        this.orderdate = orderdate;
    }

    public String getOrderweek() {
        return orderweek;
    }

    public void setOrderweek(String orderweek) {
        this.orderweek = orderweek;
    }

    public int getAdat() {
        return adat;
    }

    public void setAdat(int adat) {
        this.adat = adat;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public long getTiem() {
        return tiem;
    }

    public void setTiem(long tiem) {
        this.tiem = tiem;
    }

    public String getURl() {
        return URl;
    }

    public void setURl(String URl) {
        this.URl = URl;
    }
}

/*
 * Plain Java bean for one product entry, with private fields and a matching getter and setter for
 * each. Gson maps JSON keys to fields by name. Prices and carriage are doubles, ids and counts are
 * ints, and onselling and favorited default to false when absent. Nothing here is computed or
 * validated; setters store values as given.
 */
package com.android.tlkj.wuyou.data.model;

public class HomeGoodBean {

    /**
     * curl : dfdf
     * id : 10022
     * procode : aaaaqqqq lllwwwwww
     * title : aaaaqqqq lllwwwwww
     * rmarks : dkldsafj dfdf 的教父 的解放岛的 的教父卡ｓｄｌ点击操作观看到快接受考哟就出现
     * cate : 1
     * price : 0
     * pricem : 0
     * procej : 0
     * number : 0
     * carriage : 0
     * sort : 1
     * onselling : true
     * favorited : false
     */

    private String curl;
    /**
     * Numeric product id, such as 10022 in the sample reply above.
     */
    private int id;
    private String procode;
    private String title;
    private String rmarks;
    /**
     * img is absent from the sample reply, so it stays null unless the server sends it.
     */
    private String img;
    private int cate;
    /**
     * price, pricem and procej are doubles, so a reply value of 0 is read as 0.0.
     */
    private double price;
    private double pricem;
    private double procej;
    private int number;
    private double carriage;
    /**
     * sort is only stored here; nothing in this class orders goods by it.
     */
    private int sort;
    private boolean onselling;
    private boolean favorited;

    public String getCurl() {
        return curl;
    }

    public void setCurl(String curl) {
        this.curl = curl;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getProcode() {
        return procode;
    }

    public void setProcode(String procode) {
        this.procode = procode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRmarks() {
        return rmarks;
    }

    public void setRmarks(String rmarks) {
        this.rmarks = rmarks;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public int getCate() {
        return cate;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getPricem() {
        return pricem;
    }

    public void setPricem(double pricem) {
        this.pricem = pricem;
    }

    public double getProcej() {
        return procej;
    }

    public void setProcej(double procej) {
        this.procej = procej;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public boolean isFavorited() {
        return favorited;
    }

    public void setFavorited(boolean favorited) {
        this.favorited = favorited;
    }

    public double getCarriage() {
        return carriage;
    }

    public void setCarriage(double carriage) {
        this.carriage = carriage;
    }

    public boolean isOnselling() {
        return onselling;
    }

    public void setOnselling(boolean onselling) {
        this.onselling = onselling;
    }
}

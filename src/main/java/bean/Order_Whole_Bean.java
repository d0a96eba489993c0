/*
 * One shape for a good across category, favourites, cart and order lists. Each list fills only the
 * fields it needs, and the rest keep their defaults: 0, false or null. It is Serializable so goods
 * can be passed between screens, either alone or inside MyOrderBean's pin list.
 */
package bean;

import java.io.Serializable;

/**
 * One good as the mall lists carry it: in a category or favourites list, a cart row (CartId, Num,
 * TotalPrice, Expired) or an order line (Number is then the bought count). onselling is the
 * on-sale flag that isOnSelling/setOnSelling also read and write.
 */
public class Order_Whole_Bean implements Serializable {
    private String title;
    private String subtitle;
    private String imageURl;
    /**
     * Prices are doubles, so a sum of several goods can carry floating-point remainders unless it
     * is formatted. For example, 0.1 + 0.2 gives 0.30000000000000004.
     */
    private double price;
    private double pricem;
    private int id;
    /**
     * number holds an order line's bought count and num holds a cart row's quantity. Because they
     * are separate fields, filling one never changes the other.
     */
    private int number;
    private int num;
    private int productId;
    private double carriage;
    /**
     * totalPrice is stored, not computed here. Price 12.5 with num 2 does not become 25.0 by
     * itself; it keeps whatever value setTotalPrice was last given.
     */
    private double totalPrice;
    /**
     * cartId and favoId stay null unless they are set, so only cart rows and favourites rows carry
     * them.
     */
    private String cartId;
    private String favoId;
    private boolean expired;
    /**
     * This is the same field that isOnSelling and setOnSelling use, and it is public. Writing it
     * directly or through the setter changes the one value both ways see.
     */
    public boolean onselling;
    private String proceJ;
    private String cUrl;
    private String proCode;
    private int cate;
    private String addressURl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getImageURl() {
        return imageURl;
    }

    public void setImageURl(String imageURl) {
        this.imageURl = imageURl;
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

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public double getCarriage() {
        return carriage;
    }

    public void setCarriage(double carriage) {
        this.carriage = carriage;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getCartId() {
        return cartId;
    }

    public void setCartId(String cartId) {
        this.cartId = cartId;
    }

    public String getFavoId() {
        return favoId;
    }

    public void setFavoId(String favoId) {
        this.favoId = favoId;
    }

    public boolean isExpired() {
        return expired;
    }

    public void setExpired(boolean expired) {
        this.expired = expired;
    }

    public boolean isOnSelling() {
        return onselling;
    }

    public void setOnSelling(boolean onSelling) {
        this.onselling = onSelling;
    }

    public void setProceJ(String proceJ) {
        this.proceJ = proceJ;
    }

    public void setcUrl(String cUrl) {
        this.cUrl = cUrl;
    }

    public void setProCode(String proCode) {
        this.proCode = proCode;
    }

    public void setCate(int cate) {
        this.cate = cate;
    }

    public void setAddressURl(String addressURl) {
        this.addressURl = addressURl;
    }
}

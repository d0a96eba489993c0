package bean;

/**
 * One line of a submitted order: the product and how many are bought.
 */
public class Plist {
    private int productid;
    private int buycount;

    public void setProductid(int productid) {
        this.productid = productid;
    }

    public void setBuycount(int buycount) {
        this.buycount = buycount;
    }
}

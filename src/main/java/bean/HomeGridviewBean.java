/*
 * Data holder for a grid item: title, id, remarks, a stock number, an address URL, an int im, an
 * image URL and two Double prices, each with a plain getter and setter. onselling is a public
 * field with no accessors.
 */
package bean;

public class HomeGridviewBean {
    private String title;
    private int id;
    private String rmarks;
    private int number;
    private String addressURl;
    private int im;
    private String imurl;
    /**
     * As Double wrappers, oricem and peice stay null until set, so unboxing an unset value to
     * double throws NullPointerException, while the int fields default to 0.
     */
    private Double oricem,peice;

    public int getIm() {
        return im;
    }

    public void setIm(int im) {
        this.im = im;
    }

    public String getImurl() {
        return imurl;
    }

    public void setImurl(String imurl) {
        this.imurl = imurl;
    }

    public Double getOricem() {
        return oricem;
    }

    public void setOricem(Double oricem) {
        this.oricem = oricem;
    }

    public Double getPeice() {
        return peice;
    }

    public void setPeice(Double peice) {
        this.peice = peice;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAddressURl() {
        return addressURl;
    }

    public void setAddressURl(String addressURl) {
        this.addressURl = addressURl;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }
    public boolean onselling;
    public String getRmarks() {
        return rmarks;
    }

    public void setRmarks(String rmarks) {
        this.rmarks = rmarks;
    }
}

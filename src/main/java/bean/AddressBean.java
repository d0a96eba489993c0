/*
 * Plain Gson-mapped delivery address with one getter and one setter per field and no checks. The
 * field names are the JSON keys read from and written to the server, so renaming a field changes
 * what is sent and read.
 */
package bean;

/**
 * A delivery address, sent to the server as Gson JSON: sname/ssname/xname are province, city and
 * district, moren 1 marks the default address.
 */
public class AddressBean {
    private String name;
    /**
     * Server-side address id. Because it is an int, it stays 0 when the JSON carries no id.
     */
    private int id;
    private String address;
    /**
     * An int, not a boolean, so it maps to a numeric JSON value. A newly built AddressBean starts
     * at 0.
     */
    private int moren;
    private String phone;
    private String sname;
    private String telephone;
    private String ssname;
    private String xname;
    /**
     * userid is a String while id is an int, so the two expect different JSON value types.
     */
    private String userid;
    private String zipcode;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getMoren() {
        return moren;
    }

    public void setMoren(int moren) {
        this.moren = moren;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSname() {
        return sname;
    }

    public void setSname(String sname) {
        this.sname = sname;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getSsname() {
        return ssname;
    }

    public void setSsname(String ssname) {
        this.ssname = ssname;
    }

    public String getXname() {
        return xname;
    }

    public void setXname(String xname) {
        this.xname = xname;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }
}

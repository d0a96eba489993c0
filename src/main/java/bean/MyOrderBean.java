/*
 * Gson-mapped order row for the order lists, with a plain getter and setter for each field except
 * pin, which only grows. It is Serializable so a whole order and its goods can travel in an Intent
 * or Bundle. That works because Order_Whole_Bean, the element type of pin, is Serializable too.
 */
package bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One order of the order lists: number (order number), id (order id), status, the money
 * (Total_mpney without carriage), the times, the delivery address and its goods. setPin appends one
 * good.
 */
public class MyOrderBean implements Serializable {
    private String number;
    private int pinnumber;
    /**
     * Goods total as a double, with carriage kept in its own field. Any page that shows the whole
     * sum has to add the two itself, for example 58.0 + 6.0 = 64.0.
     */
    private double total_mpney;
    private String payopt;
    private String subdtstr;
    /**
     * The times are kept as the strings the server sends, and nothing here parses or checks them.
     */
    private String paydtstr;
    private String senddtstr;
    private String complatedtstr;
    /**
     * Status is an int, and this class gives its values no meaning of its own.
     */
    private int status;
    /**
     * The order id is a String, unlike the int id of AddressBean and Order_Whole_Bean.
     */
    private String id;
    private double carriage;
    private String address;
    private String contact;
    private String tel;
    /**
     * Starts as an empty list, so an order built in code never returns null from getPin. No setter
     * replaces the list.
     */
    private List<Order_Whole_Bean> pin = new ArrayList<>();

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getPinnumber() {
        return pinnumber;
    }

    public void setPinnumber(int pinnumber) {
        this.pinnumber = pinnumber;
    }

    public double getTotal_mpney() {
        return total_mpney;
    }

    public void setTotal_mpney(double total_mpney) {
        this.total_mpney = total_mpney;
    }

    public String getPayopt() {
        return payopt;
    }

    public void setPayopt(String payopt) {
        this.payopt = payopt;
    }

    public String getSubdtstr() {
        return subdtstr;
    }

    public void setSubdtstr(String subdtstr) {
        this.subdtstr = subdtstr;
    }

    public String getPaydtstr() {
        return paydtstr;
    }

    public void setPaydtstr(String paydtstr) {
        this.paydtstr = paydtstr;
    }

    public String getSenddtstr() {
        return senddtstr;
    }

    public void setSenddtstr(String senddtstr) {
        this.senddtstr = senddtstr;
    }

    public String getComplatedtstr() {
        return complatedtstr;
    }

    public void setComplatedtstr(String complatedtstr) {
        this.complatedtstr = complatedtstr;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getCarriage() {
        return carriage;
    }

    public void setCarriage(double carriage) {
        this.carriage = carriage;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public List<Order_Whole_Bean> getPin() {
        return pin;
    }

    /**
     * Appends rather than replaces, so call it once per good. Passing the same good twice lists it
     * twice.
     */
    public void setPin(Order_Whole_Bean good) {
        pin.add(good);
    }
}

/*
 * Plain data holder for an order request: a list of Plist entries, an int opt and a text mark,
 * where the mark is read and written through getMake and setMake.
 */
package adapter;

import bean.Plist;

import java.util.ArrayList;

public class Place_order {
    private ArrayList<Plist> plist;
    private int opt;
    private String mark;

    public String getMake() {
        return mark;
    }

    public void setMake(String make) {
        this.mark = make;
    }

    public ArrayList<Plist> getPlist() {
        return plist;
    }

    public void setPlist(ArrayList<Plist> plist) {
        this.plist = plist;
    }

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }
}

/*
 * Data holder for a title, a smaller title, a number and an int perice, each read and written only
 * through plain getters and setters with no checks.
 */
package bean;

public class Home_ShoppingBean {
    private String titleStr;
    private String smalltitleStr;
     private int number;
    /**
     * Kept as an int, so it holds whole values only.
     */
    private int perice;

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    public String getSmalltitleStr() {
        return smalltitleStr;
    }

    public void setSmalltitleStr(String smalltitleStr) {
        this.smalltitleStr = smalltitleStr;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getPerice() {
        return perice;
    }

    public void setPerice(int perice) {
        this.perice = perice;
    }
}

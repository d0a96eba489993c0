package bean;

/**
 * A province or a city of the area picker.
 */
public class AreaBean {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}

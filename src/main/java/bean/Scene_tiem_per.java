/*
 * Holds two strings: getTitle and setTitle read and write the url field, while getImgage and
 * setImgage read and write image.
 */
package bean;

public class Scene_tiem_per {
    private String url;
    private String image;
    public String getImgage() {
        return image;
    }

    public void setImgage(String imgage) {
        this.image = imgage;
    }

    public String getTitle() {
        return url;
    }

    public void setTitle(String title) {
        this.url = title;
    }
}

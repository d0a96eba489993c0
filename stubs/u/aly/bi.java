// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// a screen resolution in pixels.
package u.aly;

public class bi {

    private final int height;
    private final int width;

    public bi(int height, int width) {
        this.height = height;
        this.width = width;
    }
}

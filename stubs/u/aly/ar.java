// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the device part of a report; each setter records one field.
package u.aly;

/**
 * The fields are private and have no getters, so nothing can read the set values back from this
 * class; calling a setter again keeps only the latest value.
 */
public class ar {

    private String deviceId;
    private bi resolution;
    private long buildTime;
    private String language;
    private String country;
    private String model;
    private String cpu;
    private String os;
    private String osVersion;
    private String board;
    private String brand;
    private String manufacturer;
    private String buildId;
    private String device;

    public void a(String deviceId) {
        this.deviceId = deviceId;
    }

    public void a(bi resolution) {
        this.resolution = resolution;
    }

    public void a(long buildTime) {
        this.buildTime = buildTime;
    }

    public void b(String language) {
        this.language = language;
    }

    public void c(String country) {
        this.country = country;
    }

    public void e(String model) {
        this.model = model;
    }

    public void f(String cpu) {
        this.cpu = cpu;
    }

    public void g(String os) {
        this.os = os;
    }

    public void h(String osVersion) {
        this.osVersion = osVersion;
    }

    public void i(String board) {
        this.board = board;
    }

    public void j(String brand) {
        this.brand = brand;
    }

    public void k(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void l(String buildId) {
        this.buildId = buildId;
    }

    public void m(String device) {
        this.device = device;
    }
}

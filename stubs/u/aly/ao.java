// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the app part of a report; each setter records one field.
package u.aly;

public class ao {

    private String appKey;
    private bk platform;
    private int versionCode;
    private String versionName;
    private String label;
    private int verticalType;
    private String sdkVersion;
    private String channel;
    private String wrapperType;
    private String wrapperVersion;

    public void a(String appKey) {
        this.appKey = appKey;
    }

    public void a(bk platform) {
        this.platform = platform;
    }

    public void a(int versionCode) {
        this.versionCode = versionCode;
    }

    public void b(String versionName) {
        this.versionName = versionName;
    }

    public void c(String label) {
        this.label = label;
    }

    public void c(int verticalType) {
        this.verticalType = verticalType;
    }

    public void d(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void e(String channel) {
        this.channel = channel;
    }

    public void f(String wrapperType) {
        this.wrapperType = wrapperType;
    }

    public void g(String wrapperVersion) {
        this.wrapperVersion = wrapperVersion;
    }
}

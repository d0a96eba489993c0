// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the network part of a report; each setter records one field.
package u.aly;

public class bf {

    private al accessType;
    private String accessSubtype;
    private String ip;
    private String operatorName;
    private String operatorCode;
    private boolean roaming;

    public void a(al accessType) {
        this.accessType = accessType;
    }

    public void a(String operatorCode) {
        this.operatorCode = operatorCode;
    }

    public void a(boolean roaming) {
        this.roaming = roaming;
    }

    public void b(String operatorName) {
        this.operatorName = operatorName;
    }

    public void c(String ip) {
        this.ip = ip;
    }

    public void e(String accessSubtype) {
        this.accessSubtype = accessSubtype;
    }
}

// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the signed-in account a report belongs to.
package u.aly;

public class an {

    private final String provider;
    private final String uid;

    public an(String provider, String uid) {
        this.provider = provider;
        this.uid = uid;
    }
}

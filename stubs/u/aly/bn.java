// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the visitor a flush hands each report part to. This one ignores what it is given (parts may be
// null); a sender overrides the kinds it handles.
package u.aly;

public class bn {

    public void a(am header) {
    }

    public void a(an account) {
    }

    public void a(ao app) {
    }

    public void a(ap usage) {
    }

    public void a(ar device) {
    }

    public void a(az section) {
    }

    public void a(ba section) {
    }

    public void a(bf network) {
    }
}

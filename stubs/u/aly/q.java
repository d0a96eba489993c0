// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// a queued payload; on a flush it hands its parts to the visitor, for the given app key.
package u.aly;

public interface q {
    void a(bn visitor, String appKey);
}

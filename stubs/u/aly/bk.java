// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the platform an app runs on.
package u.aly;

public enum bk {
    ANDROID
}

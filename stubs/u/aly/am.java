// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the header of a report; u.aly.s sends it when no payload is queued.
package u.aly;

public class am {
}

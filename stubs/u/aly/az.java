// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// the report section that d gives; nothing is recorded in this stand-in, so it is empty.
package u.aly;

public class az {
}

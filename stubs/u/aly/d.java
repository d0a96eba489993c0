// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// gives the az report section (empty: nothing is recorded in this stand-in).
package u.aly;

import android.content.Context;

public final class d {

    private d() {
    }

    public static d a(Context context) {
        return new d();
    }

    public az b() {
        return new az();
    }
}

// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// gives the ba report section (empty: nothing is recorded in this stand-in).
package u.aly;

import android.content.Context;

public final class f {

    private f() {
    }

    public static f a(Context context) {
        return new f();
    }

    public ba a() {
        return new ba();
    }
}

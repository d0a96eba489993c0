// Stand-in for an obfuscated class of the Umeng analytics SDK (not served here), as u.aly.s uses it:
// builds the app's usage summary (empty: nothing is recorded in this stand-in).
package u.aly;

import android.content.Context;

public final class aa {

    private aa() {
    }

    public static ap a(Context context) {
        return new ap();
    }
}

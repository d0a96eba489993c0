// Stand-in for an obfuscated class of the Tencent Open SDK (not served here), as com.tencent.open.a.f uses it:
// level checks and external storage.
package com.tencent.open.a;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public final class d {

    private d() {
    }

    public static final class a {

        private a() {
        }

        /** True when the level's bit is among the given level bits. */
        public static boolean a(int levels, int level) {
            return (levels & level) == level;
        }
    }

    public static final class c {

        private c() {
        }

        /** External storage, or null when none is mounted writable. */
        public static d_2 b() {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return null;
            }
            return new d_2(Environment.getExternalStorageDirectory());
        }
    }

    /** A mounted storage volume. */
    public static final class d_2 {

        private final File root;

        d_2(File root) {
            this.root = root;
        }

        /** Bytes free for the app (0 if unknown). */
        public long c() {
            try {
                StatFs stat = new StatFs(root.getPath());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    return stat.getAvailableBytes();
                }
                return (long) stat.getAvailableBlocks() * stat.getBlockSize();
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }
    }
}

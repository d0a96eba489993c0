// Stand-in for an obfuscated class of the Tencent Open SDK (not served here), as com.tencent.open.a.f uses it:
// the settings of one file log (see c for the values f uses).
package com.tencent.open.a;

import java.io.File;

public class b {

    final File dir;
    final int levels;
    final String name;
    final String suffix;
    final int bufferSize;
    final long maxFileSize;
    final int fileCount;
    final String timePattern;
    final long flushInterval;

    /**
     * @param levels the level bits written
     * @param fileCount files kept: the current one and fileCount - 1 older ones
     */
    public b(File dir, int levels, String name, String suffix, int bufferSize, long maxFileSize,
            int fileCount, String timePattern, long flushInterval) {
        this.dir = dir;
        this.levels = levels;
        this.name = name;
        this.suffix = suffix;
        this.bufferSize = bufferSize;
        this.maxFileSize = maxFileSize;
        this.fileCount = fileCount;
        this.timePattern = timePattern;
        this.flushInterval = flushInterval;
    }
}

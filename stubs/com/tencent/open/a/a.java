// Stand-in for an obfuscated class of the Tencent Open SDK (not served here), as com.tencent.open.a.f uses it:
// a file log. Lines are buffered and appended to the file when the buffer fills, when the flush
// interval has passed, or on a(); a full file is rotated. After b() it takes no more lines.
package com.tencent.open.a;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a {

    private static final String LEVEL_LETTERS = "VDIWEA";

    private final b config;
    private final SimpleDateFormat timeFormat;
    private final StringBuilder buffer = new StringBuilder();
    private long lastWrite = System.currentTimeMillis();
    private boolean closed;

    public a(b config) {
        this.config = config;
        this.timeFormat = new SimpleDateFormat(config.timePattern, Locale.US);
    }

    /** Takes one message if its level is among those this log writes. */
    public synchronized void b(int level, Thread thread, long time, String tag, String msg, Throwable tr) {
        if (closed || (config.levels & level) == 0) {
            return;
        }
        char letter = LEVEL_LETTERS.charAt(e.priority(level) - Log.VERBOSE);
        buffer.append(timeFormat.format(new Date(time))).append(' ').append(letter).append('/')
                .append(tag).append(" [").append(thread.getName()).append("] ").append(msg).append('\n');
        if (tr != null) {
            buffer.append(Log.getStackTraceString(tr)).append('\n');
        }
        if (buffer.length() >= config.bufferSize || time - lastWrite >= config.flushInterval) {
            a();
        }
    }

    /** Writes the buffered lines to the file. */
    public synchronized void a() {
        lastWrite = System.currentTimeMillis();
        if (buffer.length() == 0) {
            return;
        }
        File file = file(0);
        try {
            if (!config.dir.isDirectory() && !config.dir.mkdirs()) {
                throw new IOException("cannot create " + config.dir);
            }
            if (file.length() >= config.maxFileSize) {
                rotate();
            }
            Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
            try {
                out.write(buffer.toString());
            } finally {
                out.close();
            }
        } catch (IOException ex) {
            Log.w(c.a, "log file not written: " + file, ex);
        }
        // Lines that could not be written are dropped rather than kept growing.
        buffer.setLength(0);
    }

    /** Closes the log: later lines are dropped. */
    public synchronized void b() {
        closed = true;
        buffer.setLength(0);
    }

    private void rotate() {
        file(config.fileCount - 1).delete();
        for (int i = config.fileCount - 2; i >= 0; i--) {
            file(i).renameTo(file(i + 1));
        }
    }

    /** The current file (0) or an older one (1 is the newest of those). */
    private File file(int age) {
        String name = age == 0 ? config.name + config.suffix : config.name + "." + age + config.suffix;
        return new File(config.dir, name);
    }
}

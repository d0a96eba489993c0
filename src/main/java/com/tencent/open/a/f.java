/*
 * Keeps one lazily created instance that the static methods use to pass a message with level 1, 2,
 * 4, 8 or 16, a tag, an optional throwable, the thread and the time to e.a.b and, when allowed, to
 * its a object. That object wraps the static b configuration built at class load from directory
 * c(). b() shuts the instance down through d() and clears it, so the next a() call builds a new
 * one.
 */
package com.tencent.open.a;

import android.os.Environment;
import android.text.TextUtils;

import com.tencent.open.utils.Global;

import java.io.File;

public class f {
	public static final String d_3 = c.a;

	public static f a_3 = null;
	
	protected a b;
	protected static final b c_3;
	
	static {
		int level = c.s;
		long profileLevel = c.t;
		// The directory is worked out only once, when the class loads, and is kept in the final
		// c_3 configuration.
		File dir = f.c();

		c_3 = new b(dir, level, c.m, c.n, c.h, c.o, 10, c.k, profileLevel);
	}

	public static f a () {
		if (a_3 == null) {
			synchronized (f.class) {
				if (a_3 == null) {
					a_3 = new f();
				}
			}
		}

		return a_3;
	}

	private f () {
		b = new a(c_3);
	}

	protected void a (int level, String tag, String msg, Throwable tr) {
		e.a.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
		// e.a.b receives every call; the second sink is skipped when d.a.a(c.c, level) returns
		// false or after d() has cleared b.
		if (!d.a.a(c.c, level)) {
			return;
		}
		
		if (b == null) {
			return;
		}
		
		b.b(level, Thread.currentThread(), System.currentTimeMillis(), tag, msg, tr);
	}

	public static final void a (String tag, String msg) {
		a().a(1, tag, msg, null);
	}

	public static final void b (String tag, String msg) {
		a().a(2, tag, msg, null);
	}

	public static final void a (String tag, String msg, Throwable tr) {
		a().a(2, tag, msg, tr);
	}

	public static final void c (String tag, String msg) {
		a().a(4, tag, msg, null);
	}

	public static final void d (String tag, String msg) {
		a().a(8, tag, msg, null);
	}

	public static final void e (String tag, String msg) {
		a().a(16, tag, msg, null);
	}

	public static final void b (String tag, String msg, Throwable tr) {
		a().a(16, tag, msg, tr);
	}

	public static void b () {
		synchronized (f.class) {
			a().d();
			if (a_3 != null) {
				a_3 = null;
			}
		}
	}

	protected static File c () {
		String packageName = Global.getPackageName();
		if (TextUtils.isEmpty(packageName)) {
			packageName = "default";
		}
		String logPath = c.i + File.separator + packageName;
		String externalDir = null;
		boolean useExternal = false;
		d.d_2 storage = d.c.b();
		if (storage != null) {
			// External storage is chosen only when storage.c() exceeds c.l; otherwise, and when
			// d.c.b() returns null, the same relative path goes under Global.getFilesDir(), e.g.
			// c.i + separator + "default" when no package name is known.
			if (storage.c() > c.l) {
				externalDir = logPath;
				useExternal = true;
			}
		}
		
		File profileDir;
		if (useExternal) {
			profileDir = new File(Environment.getExternalStorageDirectory(), externalDir);
		} else {
			profileDir = new File(Global.getFilesDir(), logPath);
		}
		
		return profileDir;
	}

	protected void d () {
		if (b == null) {
			return;
		}
		
		b.a();
		b.b();
		
		b = null;
	}
}

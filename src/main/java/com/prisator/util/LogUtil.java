/*
 * Wraps android.util.Log so every message goes out under the single tag MQLog, with any caller tag
 * moved into a bracketed prefix by addPrefix. The two-argument overloads log only when mLevel is
 * at or below their own level. The one-argument forms pass a null tag through to them. The
 * Throwable overloads follow the same path but check mLevel >= VERBOSE instead of their own level.
 */
package com.prisator.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "MQLog";

	public static final int VERBOSE = Log.VERBOSE;

	public static final int DEBUG = Log.DEBUG;

	public static final int INFO = Log.INFO;

	public static final int WARNING = Log.WARN;

	public static final int ERROR = Log.ERROR;

    /**
     * DISABLED is one above ERROR, so with mLevel set to it every two-argument overload's check
     * fails.
     */
    public static final int DISABLED = ERROR + 1;

	/**
	 * This field is private and never reassigned in this class, so it stays VERBOSE and every
	 * two-argument level passes.
	 */
	private static int mLevel = VERBOSE;
	
	private LogUtil(){

	}

	public static void v(String msg) {
        v(null, msg);
	}

	public static void d(String msg) {
        d(null, msg);
	}

	public static void i(String msg) {
        i(null, msg);
	}

	public static void w(String msg) {
        w(null, msg);
	}

	public static void e(String msg) {
        e(null, msg);
	}

	public static void v(String tag, String msg) {
		if(mLevel <= VERBOSE) {
			Log.v(TAG, addPrefix(tag, msg));
		}
	}

	public static void d(String tag, String msg) {
		if(mLevel <= DEBUG) {
			Log.d(TAG, addPrefix(tag, msg));
		}
	}

	public static void i(String tag, String msg) {
		if(mLevel <= INFO) {
			Log.i(TAG, addPrefix(tag, msg));
		}
	}

	public static void w(String tag, String msg) {
		if(mLevel <= WARNING) {
			Log.w(TAG, addPrefix(tag, msg));
		}
	}

	public static void e(String tag, String msg) {
		if(mLevel <= ERROR) {
			Log.e(TAG, addPrefix(tag, msg));
		}
	}


	/**
	 * A null or empty tag leaves msg untouched. Tag "net" with msg "timeout" gives "[net]
	 * timeout".
	 */
	private static String addPrefix(String tag, String msg) {
		if (tag != null && tag.length() > 0 ) {
            return "[" + tag + "] " + msg;
		}
		return msg;
	}
	
	
    public static void v(String msg, Throwable tr) {
        v(null, msg, tr);
	}

    public static void d(String msg, Throwable tr) {
        d(null, msg, tr);
    }

    public static void i(String msg, Throwable tr) {
        i(null, msg, tr);
    }

    public static void w(String msg, Throwable tr) {
        w(null, msg, tr);
    }

    public static void e(String msg, Throwable tr) {
        e(null, msg, tr);
    }

    public static void v(String tag, String msg, Throwable tr) {
		if(mLevel >= VERBOSE) {
			Log.v(TAG, addPrefix(tag, msg), tr);
		}
	}

    public static void d(String tag, String msg, Throwable tr) {
		if(mLevel >= VERBOSE) {
			Log.d(TAG, addPrefix(tag, msg), tr);
		}
	}

    public static void i(String tag, String msg, Throwable tr) {
		if(mLevel >= VERBOSE) {
			Log.i(TAG, addPrefix(tag, msg), tr);
		}
	}

    public static void w(String tag, String msg, Throwable tr) {
		if(mLevel >= VERBOSE) {
			Log.w(TAG, addPrefix(tag, msg), tr);
		}
	}

    public static void e(String tag, String msg, Throwable tr) {
		if(mLevel >= VERBOSE) {
			Log.e(TAG, addPrefix(tag, msg), tr);
		}
    }
}

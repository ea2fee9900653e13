// Stand-in for the Amazon In-App Purchasing SDK (not the real library): debug logging.
package com.amazon.device.iap.internal.util;

import android.util.Log;

public final class e {

    private e() { }

    /** Logs msg at debug level. */
    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}

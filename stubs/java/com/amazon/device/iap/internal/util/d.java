// Stand-in for the Amazon In-App Purchasing SDK (not the real library): string checks.
package com.amazon.device.iap.internal.util;

public final class d {

    private d() { }

    /** True when s is null or empty. */
    public static boolean a(String s) {
        return s == null || s.isEmpty();
    }
}

// Stand-in for the Amazon In-App Purchasing SDK (not the real library): the receipts delivered to the app and not yet fulfilled, by receipt id.
package com.amazon.device.iap.internal.c;

import java.util.HashMap;
import java.util.Map;

public final class a_2 {

    private static final a_2 INSTANCE = new a_2();

    private final Map<String, String> receipts = new HashMap<>();

    private a_2() { }

    public static a_2 a() {
        return INSTANCE;
    }

    /** Stores the receipt text under its id. */
    public void a(String id, String receipt) {
        receipts.put(id, receipt);
    }

    /** The stored receipt text, or null. */
    public String c(String id) {
        return receipts.get(id);
    }

    /** Removes the stored receipt. */
    public void a(String id) {
        receipts.remove(id);
    }
}

// Stand-in for the Amazon In-App Purchasing SDK (not the real library): base of the reports a request sends to the store.
package com.amazon.device.iap.internal.b.f;

import com.amazon.device.iap.internal.StandInStore;
import com.amazon.device.iap.internal.b.e_2;

import java.util.LinkedHashMap;
import java.util.Map;

public class a_2 {

    private final e_2 request;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public a_2(e_2 request, String version) {
        this.request = request;
        a("version", version);
        a("requestId", request.c().toString());
    }

    /** Adds key and value to the report. */
    public void a(String key, Object value) {
        data.put(key, value);
    }

    public e_2 b() {
        return request;
    }

    /** Sends the report: the stand-in store records it. */
    public void a_() {
        StandInStore.reports.add(new LinkedHashMap<>(data));
    }
}

// Stand-in for the Amazon In-App Purchasing SDK (not the real library): one request to the store.
package com.amazon.device.iap.internal.b;

import com.amazon.device.iap.internal.b.f.a_2;
import com.amazon.device.iap.model.RequestId;

public abstract class e_2 {

    private final RequestId requestId;
    private final d_2 context = new d_2();
    private a_2 report;

    public e_2(RequestId requestId) {
        this.requestId = requestId;
    }

    /** Attaches the report sent once a() has run. */
    public void a(a_2 report) {
        this.report = report;
    }

    /** The request's own work; it answers the listener through d(). */
    public abstract void a();

    /** What follows, after the attached report is sent. */
    public abstract void b();

    public RequestId c() {
        return requestId;
    }

    public d_2 d() {
        return context;
    }

    /** Runs a(), sends the attached report, then runs b(). Called on the main looper. */
    public final void e() {
        a();
        if (report != null) {
            report.a_();
        }
        b();
    }
}

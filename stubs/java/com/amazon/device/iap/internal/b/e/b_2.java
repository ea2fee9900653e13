// Stand-in for the Amazon In-App Purchasing SDK (not the real library): base of the handlers that turn a store result into a response.
package com.amazon.device.iap.internal.b.e;

import com.amazon.device.iap.internal.b.e_2;
import com.amazon.venezia.command.SuccessResult;

public abstract class b_2 {

    private final e_2 request;

    /** The stand-in has a single result format, so version is not used. */
    public b_2(e_2 request, String version) {
        this.request = request;
    }

    /** Answers the request from result; true when a SUCCESSFUL response went out. */
    public abstract boolean a(SuccessResult result);

    public e_2 b() {
        return request;
    }
}

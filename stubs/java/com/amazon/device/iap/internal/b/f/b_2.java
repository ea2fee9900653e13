// Stand-in for the Amazon In-App Purchasing SDK (not the real library): the report that a delivered receipt was fulfilled.
package com.amazon.device.iap.internal.b.f;

import com.amazon.device.iap.internal.b.e_2;

public final class b_2 extends a_2 {

    public b_2(e_2 request, String receipt) {
        super(request, "2.0");
        a("receipt", receipt);
    }
}

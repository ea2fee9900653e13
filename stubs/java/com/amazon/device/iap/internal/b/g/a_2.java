// Stand-in for the Amazon In-App Purchasing SDK (not the real library): the report of a fulfillment result for some skus.
package com.amazon.device.iap.internal.b.g;

import com.amazon.device.iap.internal.b.e_2;

import java.util.Set;

public final class a_2 extends com.amazon.device.iap.internal.b.f.a_2 {

    public a_2(e_2 request, Set<String> skus, String result) {
        super(request, "2.0");
        a("skus", skus);
        a("fulfillmentResult", result);
    }
}

// Stand-in for the Amazon In-App Purchasing SDK (not the real library): what the app reports for a delivered receipt.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}

// Stand-in for Amazon In-App Purchasing v2's fulfillment result (the SDK is not served here).
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED
}

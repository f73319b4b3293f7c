// Stand-in for Amazon In-App Purchasing v2's purchase response (the SDK is not served here).
package com.amazon.device.iap.model;

public class PurchaseResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, ALREADY_PURCHASED }

    private final RequestStatus requestStatus;
    private final Receipt receipt;

    public PurchaseResponse(RequestStatus requestStatus, Receipt receipt) {
        this.requestStatus = requestStatus;
        this.receipt = receipt;
    }

    public RequestStatus getRequestStatus() { return requestStatus; }

    public Receipt getReceipt() { return receipt; }
}

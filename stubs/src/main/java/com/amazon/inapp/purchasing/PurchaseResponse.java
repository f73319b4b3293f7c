// Stand-in for Amazon In-App Purchasing v1's purchase response (the SDK is not served here).
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, ALREADY_ENTITLED }

    private final PurchaseRequestStatus purchaseRequestStatus;
    private final Receipt receipt;

    public PurchaseResponse(PurchaseRequestStatus purchaseRequestStatus, Receipt receipt) {
        this.purchaseRequestStatus = purchaseRequestStatus;
        this.receipt = receipt;
    }

    public PurchaseRequestStatus getPurchaseRequestStatus() { return purchaseRequestStatus; }

    public Receipt getReceipt() { return receipt; }
}
